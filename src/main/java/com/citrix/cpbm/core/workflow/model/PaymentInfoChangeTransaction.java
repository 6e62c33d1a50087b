/*
 * Request to change a tenant's payment info, keeping both the requested value and the value the
 * tenant had when the request was built.
 */
package com.citrix.cpbm.core.workflow.model;

import javax.persistence.Entity;

import com.vmops.model.Tenant;

@Entity
public class PaymentInfoChangeTransaction extends BusinessTransaction {

    private String paymentInfo;

    private String paymentInfoInitial;

    protected PaymentInfoChangeTransaction() {
    }

    public PaymentInfoChangeTransaction(Tenant tenant, String paymentInfo) {
        super(tenant);
        this.paymentInfo = paymentInfo;
        // Read from the tenant at construction, so the tenant and its extra information must be
        // non-null; later changes to the tenant leave this copy as it was.
        this.paymentInfoInitial = tenant.getTenantExtraInformation().getPaymentInfo();
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public String getPaymentInfoInitial() {
        return paymentInfoInitial;
    }
}
