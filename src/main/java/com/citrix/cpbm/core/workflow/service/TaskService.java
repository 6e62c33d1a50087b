/*
 * Queries and stores tasks through a generic task DAO. Pending tasks are listed per tenant in id
 * order, optionally paged; a workflow's task is found by workflow and type together; completion
 * changes the task in memory and then saves it.
 */
package com.citrix.cpbm.core.workflow.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;

import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.workflow.model.Workflow;
import com.vmops.model.Tenant;
import com.vmops.persistence.GenericDAO;

public class TaskService {

    @Autowired
    private GenericDAO<Task> taskDAO;

    // page counts from 0; perPage 0 gives every pending task.
    @SuppressWarnings("unchecked")
    public List<Task> getPendingTasks(Tenant tenant, int page, int perPage) {
        // Ordering by id keeps pages stable between calls; page 2 with perPage 10 skips 20 rows
        // and returns rows 21 to 30.
        Criteria criteria = taskDAO.createCriteria().add(Restrictions.eq("tenant", tenant))
            .add(Restrictions.eq("state", Task.State.PENDING)).addOrder(Order.asc("id"));
        if (perPage > 0) {
            criteria.setFirstResult(page * perPage).setMaxResults(perPage);
        }
        return criteria.list();
    }

    public Task getTask(Workflow workflow, String type) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("workflow", workflow);
        conditions.put("type", type);
        // Gives the first element of the returned list, or null when no task matches this workflow
        // and type.
        List<Task> tasks = taskDAO.findByCriteria(null, conditions);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public Task save(Task task) {
        return taskDAO.save(task);
    }

    public void completeTask(Task task, Task.State state, String memo) {
        // The state is set before the save so the stored row carries the outcome.
        task.complete(state, memo);
        taskDAO.save(task);
    }
}
