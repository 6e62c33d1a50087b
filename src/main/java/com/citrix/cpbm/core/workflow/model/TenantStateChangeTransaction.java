/*
 * Request to move a tenant from one state to another. Unlike the other transactions, the initial
 * state is given by the caller rather than read from the tenant, and both states are stored by
 * enum name.
 */
package com.citrix.cpbm.core.workflow.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import com.vmops.model.Tenant;

@Entity
public class TenantStateChangeTransaction extends BusinessTransaction {

    /**
     * Stored as the constant's name, so renaming a Tenant.State constant breaks the mapping of
     * existing rows.
     */
    @Enumerated(EnumType.STRING)
    private Tenant.State tenantInitialState;

    @Enumerated(EnumType.STRING)
    private Tenant.State tenantTargetState;

    protected TenantStateChangeTransaction() {
    }

    public TenantStateChangeTransaction(Tenant tenant, Tenant.State tenantInitialState, Tenant.State tenantTargetState) {
        super(tenant);
        this.tenantInitialState = tenantInitialState;
        this.tenantTargetState = tenantTargetState;
    }

    public Tenant.State getTenantInitialState() {
        return tenantInitialState;
    }

    public Tenant.State getTenantTargetState() {
        return tenantTargetState;
    }
}
