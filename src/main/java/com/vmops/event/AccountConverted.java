/*
 * Serializable event naming a tenant by uuid and its new account type name; the consumer mails the
 * tenant owner and the billing alias about the conversion.
 */
package com.vmops.event;

import java.io.Serializable;

public class AccountConverted implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String tenantUuid;

    private final String accountTypeName;

    public AccountConverted(String tenantUuid, String accountTypeName) {
        this.tenantUuid = tenantUuid;
        this.accountTypeName = accountTypeName;
    }

    public String getTenantUuid() {
        return tenantUuid;
    }

    public String getAccountTypeName() {
        return accountTypeName;
    }
}
