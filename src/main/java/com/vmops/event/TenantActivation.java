/*
 * Serializable event naming a tenant by account id; the consumer sends the activation mail, or the
 * verification mail to an unverified owner.
 */
package com.vmops.event;

import java.io.Serializable;

public class TenantActivation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String accountId;

    public TenantActivation(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
