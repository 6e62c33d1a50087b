/*
 * Immutable holder of one record's account id, usage type, quantity, start and end. The quantity
 * is a BigDecimal so fractional amounts keep their exact decimal value; the two Date fields hold
 * the same mutable objects the caller passed and hand them out as they are.
 */
package com.citrix.cpbm.platform.spi;

import java.math.BigDecimal;
import java.util.Date;

// One raw usage record of a cloud platform account.
public class UsageRecord {

    private final String accountId;

    private final String usageType;

    private final BigDecimal quantity;

    private final Date startDate;

    private final Date endDate;

    public UsageRecord(String accountId, String usageType, BigDecimal quantity, Date startDate, Date endDate) {
        this.accountId = accountId;
        this.usageType = usageType;
        this.quantity = quantity;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUsageType() {
        return usageType;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
