package com.vmops.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class TrialAccount {

    // A trial takes its tenant's id, so it is known before the trial is saved.
    @Id
    private Long id;

    @ManyToOne
    private Tenant tenant;

    protected TrialAccount() {
    }

    public TrialAccount(Tenant tenant) {
        this.id = tenant.getId();
        this.tenant = tenant;
    }

    public Long getId() {
        return id;
    }

    public Tenant getTenant() {
        return tenant;
    }
}
