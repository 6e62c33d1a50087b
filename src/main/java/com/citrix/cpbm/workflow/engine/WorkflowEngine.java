/*
 * Contract for starting a workflow for a business transaction and for running every unfinished
 * workflow.
 */
package com.citrix.cpbm.workflow.engine;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.workflow.model.Workflow;

public interface WorkflowEngine {

    Workflow startWorkflow(BusinessTransaction businessTransaction);

    void runPendingWorkflows();
}
