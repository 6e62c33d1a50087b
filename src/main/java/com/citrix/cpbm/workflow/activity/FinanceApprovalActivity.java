package com.citrix.cpbm.workflow.activity;

import org.springframework.beans.factory.annotation.Autowired;

import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.core.workflow.service.TaskService;
import com.citrix.cpbm.workflow.model.Workflow;

// Waits for finance to approve: opens a pending task on its first run, then answers that task's state.
public class FinanceApprovalActivity implements Activity {

    public static final String TASK_TYPE = "FINANCE_APPROVAL";

    @Autowired
    private TaskService taskService;

    @Override
    public Task.State execute(Workflow workflow) {
        Task task = taskService.getTask(workflow, TASK_TYPE);
        if (task == null) {
            task = taskService.save(new Task(TASK_TYPE, workflow.getBusinessTransaction().getTenant(), workflow));
        }
        return task.getState();
    }
}
