/*
 * JPA entity recording one usage amount of a given type for a tenant over a start-to-end interval.
 * The public constructor sets the fields once, and no accessors are declared; JPA uses the
 * protected constructor.
 */
package com.vmops.usage.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import com.vmops.model.Tenant;

@Entity
public class TenantUsage {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private Tenant tenant;

    private String usageType;

    /**
     * BigDecimal keeps the quantity exact, with no binary rounding.
     */
    private BigDecimal quantity;

    private Date startDate;

    private Date endDate;

    protected TenantUsage() {
    }

    public TenantUsage(Tenant tenant, String usageType, BigDecimal quantity, Date startDate, Date endDate) {
        this.tenant = tenant;
        this.usageType = usageType;
        this.quantity = quantity;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
