/*
 * Processes records in input order, matching each account id to a tenant without a lock and
 * copying type, quantity and both dates into a new TenantUsage.
 */
package com.vmops.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import com.citrix.cpbm.platform.spi.UsageRecord;
import com.vmops.model.Tenant;
import com.vmops.usage.model.TenantUsage;

// Turns raw usage records into tenant usage; a record of an account no tenant has is skipped.
public class MediationStrategy {

    @Autowired
    private TenantService tenantService;

    public List<TenantUsage> mediate(List<UsageRecord> records) {
        List<TenantUsage> usages = new ArrayList<TenantUsage>();
        for (UsageRecord record : records) {
            // Runs one query per record. An account id shared by two tenants makes uniqueResult
            // throw.
            Tenant tenant = tenantService.getTenantByParam("accountId", record.getAccountId(), false);
            if (tenant != null) {
                usages.add(new TenantUsage(tenant, record.getUsageType(), record.getQuantity(), record.getStartDate(), record.getEndDate()));
            }
        }
        // Empty input gives an empty list; nothing is persisted here.
        return usages;
    }
}
