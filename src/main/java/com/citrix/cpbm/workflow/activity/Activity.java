/*
 * One step of a workflow; the task state it returns tells the engine to advance, wait or fail.
 */
package com.citrix.cpbm.workflow.activity;

import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.workflow.model.Workflow;

public interface Activity {

    Task.State execute(Workflow workflow);
}
