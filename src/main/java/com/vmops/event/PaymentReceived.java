/*
 * Serializable event for a payment by a named user, with currency and amount. The consumer writes
 * the BigDecimal amount with toPlainString, so the amount must be non-null.
 */
package com.vmops.event;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentReceived implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String username;

    private final String currency;

    private final BigDecimal amount;

    public PaymentReceived(String username, String currency, BigDecimal amount) {
        this.username = username;
        this.currency = currency;
        this.amount = amount;
    }

    public String getUsername() {
        return username;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
