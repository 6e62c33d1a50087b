/*
 * Saves each tenant usage in list order through the generic DAO, inside the caller's session.
 */
package com.vmops.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import com.vmops.persistence.GenericDAO;
import com.vmops.usage.model.TenantUsage;

public class UsageWriter {

    @Autowired
    private GenericDAO<TenantUsage> tenantUsageDAO;

    public void write(List<TenantUsage> usages) {
        for (TenantUsage usage : usages) {
            // A save only registers the row with the session; it is written on flush or commit.
            tenantUsageDAO.save(usage);
        }
    }
}
