/*
 * Embeddable holding one payment-info string for a tenant, readable only.
 */
package com.vmops.model;

import javax.persistence.Embeddable;

@Embeddable
public class TenantExtraInformation {

    private String paymentInfo;

    public String getPaymentInfo() {
        return paymentInfo;
    }
}
