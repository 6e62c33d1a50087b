/*
 * Passes the two customization streams to WorkflowService.load when initialize is called, the
 * workflows stream before the transaction map.
 */
package com.citrix.cpbm.workflow.service;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;

import com.citrix.cpbm.platform.bootstrap.service.CustomizationResourceService;
import com.vmops.internal.service.CustomizationInitializerService;

// Loads the workflow customizations into the workflow service.
public class WorkflowInitializerService implements CustomizationInitializerService {

    @Autowired
    private CustomizationResourceService customizationResourceService;

    @Autowired
    private WorkflowService workflowService;

    @Override
    public void initialize() {
        try {
            workflowService.load(customizationResourceService.getWorkflows(), customizationResourceService.getTransactionWorkflowMap());
        } catch (IOException e) {
            // initialize declares no checked exceptions, so the IOException is rethrown unchecked
            // with the original as its cause.
            throw new IllegalStateException("Workflow customizations could not be read", e);
        }
    }
}
