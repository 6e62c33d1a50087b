/*
 * Kinds of mail alias; each constant name ends a configuration key.
 */
package com.vmops.portal.config;

public enum EmailAlias {
    OUTBOUND, INTERNAL, SALES, APPROVAL_REQUEST, ORDER_ENTRY, BILLING_UPDATE
}
