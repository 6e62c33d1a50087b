/*
 * Workflow DAO adding a lookup by id and a query by state.
 */
package com.citrix.cpbm.workflow.persistence;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import com.citrix.cpbm.workflow.model.Workflow;
import com.vmops.persistence.GenericDAO;

public class WorkflowDAO extends GenericDAO<Workflow> {

    public WorkflowDAO() {
        super(Workflow.class);
    }

    public Workflow findByParam(Long id) {
        return find(id);
    }

    @SuppressWarnings("unchecked")
    public List<Workflow> findByStates(Workflow.State... states) {
        // Matches any of the given states and orders by id, lower ids first; the engine passes NEW
        // and RUNNING.
        return createCriteria().add(Restrictions.in("state", states)).addOrder(Order.asc("id")).list();
    }
}
