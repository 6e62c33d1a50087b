package com.citrix.cpbm.platform.bootstrap.service;

import java.io.InputStream;

// The workflow definitions and the transaction-to-workflow map in force, as streams of properties XML.
public class CustomizationResourceService {

    private InputStream workflows;

    private InputStream transactionWorkflowMap;

    public InputStream getWorkflows() {
        return workflows;
    }

    public void setWorkflows(InputStream workflows) {
        this.workflows = workflows;
    }

    public InputStream getTransactionWorkflowMap() {
        return transactionWorkflowMap;
    }

    public void setTransactionWorkflowMap(InputStream transactionWorkflowMap) {
        this.transactionWorkflowMap = transactionWorkflowMap;
    }
}
