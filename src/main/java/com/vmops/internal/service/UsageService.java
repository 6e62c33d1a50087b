/*
 * Lists all usage rows of one tenant by asking the generic DAO for an equality match on the tenant
 * association.
 */
package com.vmops.internal.service;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import com.vmops.model.Tenant;
import com.vmops.persistence.GenericDAO;
import com.vmops.usage.model.TenantUsage;

public class UsageService {

    @Autowired
    private GenericDAO<TenantUsage> tenantUsageDAO;

    public List<TenantUsage> getTenantUsages(Tenant tenant) {
        // With a null order the DAO sorts by id ascending, so rows come back in id order.
        return tenantUsageDAO.findByCriteria(null, Collections.<String, Object> singletonMap("tenant", tenant));
    }
}
