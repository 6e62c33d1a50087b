/*
 * Creates workflows for business transactions and advances them one activity at a time. The
 * workflow name comes from WorkflowService; each run fetches that workflow's activities, resumes
 * from the stored step and saves state and step, so a later runPendingWorkflows call picks up
 * where a pending activity stopped.
 */
package com.citrix.cpbm.workflow.engine.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.workflow.activity.Activity;
import com.citrix.cpbm.workflow.engine.WorkflowEngine;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.persistence.WorkflowDAO;
import com.citrix.cpbm.workflow.service.WorkflowService;

public class WorkflowEngineImpl implements WorkflowEngine {

    @Autowired
    private WorkflowDAO workflowDAO;

    @Autowired
    private WorkflowService workflowService;

    @Override
    public Workflow startWorkflow(BusinessTransaction businessTransaction) {
        // The workflow is saved before its id is read, so the id copied to the transaction is the
        // one of the stored workflow.
        Workflow workflow = workflowDAO.save(new Workflow(workflowService.getWorkflowName(businessTransaction), businessTransaction));
        businessTransaction.setWorkflowId(workflow.getId());
        return workflow;
    }

    @Override
    public void runPendingWorkflows() {
        // A workflow left waiting stays RUNNING, so it is run again on every call until it
        // completes or fails.
        for (Workflow workflow : workflowDAO.findByStates(Workflow.State.NEW, Workflow.State.RUNNING)) {
            runWorkflow(workflow);
        }
    }

    // Runs the activities from the workflow's step on: a pending one stops the run, a failed one fails the workflow.
    private void runWorkflow(Workflow workflow) {
        workflow.setState(Workflow.State.RUNNING);
        List<Activity> activities = workflowService.getActivities(workflow.getWorkflowName());
        Task.State outcome = Task.State.SUCCESS;
        // Trace with three activities and step 1: the second returns SUCCESS and step becomes 2,
        // the third returns PENDING and the loop stops, so the next run calls the third again; an
        // activity must therefore cope with repeated calls.
        while (outcome == Task.State.SUCCESS && workflow.getStep() < activities.size()) {
            outcome = activities.get(workflow.getStep()).execute(workflow);
            if (outcome == Task.State.SUCCESS) {
                workflow.setStep(workflow.getStep() + 1);
            }
        }
        // A pending outcome keeps RUNNING; on failure step still points at the failed activity; an
        // empty activity list leaves SUCCESS and completes at once.
        if (outcome != Task.State.PENDING) {
            workflow.setState(outcome == Task.State.SUCCESS ? Workflow.State.COMPLETED : Workflow.State.FAILURE);
        }
        workflowDAO.save(workflow);
    }
}
