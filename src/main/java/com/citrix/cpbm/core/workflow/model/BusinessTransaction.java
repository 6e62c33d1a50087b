/*
 * Persistent base of the requests that go through a workflow: each names a tenant and, once a
 * workflow is started for it, that workflow's id.
 */
package com.citrix.cpbm.core.workflow.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

import com.vmops.model.Tenant;

/**
 * With SINGLE_TABLE every subclass is stored in one table and told apart by the JPA discriminator
 * column, so columns of one subclass stay null in rows of the others.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class BusinessTransaction {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private Tenant tenant;

    /**
     * Null until setWorkflowId is called, which the workflow engine does when it starts this
     * transaction's workflow.
     */
    private Long workflowId;

    protected BusinessTransaction() {
    }

    protected BusinessTransaction(Tenant tenant) {
        this.tenant = tenant;
    }

    public Long getId() {
        return id;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public Long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Long workflowId) {
        this.workflowId = workflowId;
    }
}
