/*
 * JPA entity for a tenant, built from a name, an account id and an account type, with an owner
 * attached afterwards through setOwner. Each new instance starts in state NEW with a freshly drawn
 * UUID, while the database assigns id on save. Extra details sit in an embedded component.
 */
package com.vmops.model;

import java.util.UUID;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Tenant {

    public enum State {
        NEW, ACTIVE
    }

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Generated in Java at construction, unlike id, so a new tenant has a UUID before it is saved.
     */
    private String uuid = UUID.randomUUID().toString();

    private String accountId;

    private String name;

    /**
     * Stored as the constant's name, so reordering the constants leaves existing rows valid, but
     * renaming one does not.
     */
    @Enumerated(EnumType.STRING)
    private State state = State.NEW;

    @ManyToOne
    private AccountType accountType;

    @ManyToOne
    private User owner;

    @Embedded
    private TenantExtraInformation tenantExtraInformation = new TenantExtraInformation();

    /**
     * Used by JPA to instantiate rows it loads.
     */
    protected Tenant() {
    }

    public Tenant(String name, String accountId, AccountType accountType) {
        this.name = name;
        this.accountId = accountId;
        this.accountType = accountType;
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    // Hibernate loads an embeddable whose columns are all null as null.
    public TenantExtraInformation getTenantExtraInformation() {
        if (tenantExtraInformation == null) {
            tenantExtraInformation = new TenantExtraInformation();
        }
        return tenantExtraInformation;
    }
}
