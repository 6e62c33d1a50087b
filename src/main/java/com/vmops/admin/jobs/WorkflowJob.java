package com.vmops.admin.jobs;

import com.citrix.cpbm.workflow.engine.WorkflowEngine;
import com.vmops.event.listeners.EventQueue;

// Runs the workflows that are new or waiting on an activity.
public class WorkflowJob {

    private WorkflowEngine workflowEngine;

    private EventQueue queue;

    public void setWorkflowEngine(WorkflowEngine workflowEngine) {
        this.workflowEngine = workflowEngine;
    }

    public void setQueue(EventQueue queue) {
        this.queue = queue;
    }

    public void run(Object jobContext) {
        workflowEngine.runPendingWorkflows();
    }
}
