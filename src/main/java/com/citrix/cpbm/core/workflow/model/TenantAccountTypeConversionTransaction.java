/*
 * Request to move a tenant to another account type with the payment info to use; the account type
 * the tenant had at construction is kept beside the target.
 */
package com.citrix.cpbm.core.workflow.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import com.vmops.model.AccountType;
import com.vmops.model.Tenant;

@Entity
public class TenantAccountTypeConversionTransaction extends BusinessTransaction {

    @ManyToOne
    private AccountType accountType;

    @ManyToOne
    private AccountType accountTypeInitial;

    private String paymentInfo;

    protected TenantAccountTypeConversionTransaction() {
    }

    public TenantAccountTypeConversionTransaction(Tenant tenant, AccountType accountType, String paymentInfo) {
        super(tenant);
        this.accountType = accountType;
        // Captured when the object is built, so the tenant must be non-null; both account types
        // are references to AccountType rows.
        this.accountTypeInitial = tenant.getAccountType();
        this.paymentInfo = paymentInfo;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public AccountType getAccountTypeInitial() {
        return accountTypeInitial;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }
}
