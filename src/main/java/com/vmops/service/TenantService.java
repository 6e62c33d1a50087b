/*
 * Finds a tenant by any single property, with an optional row lock, and saves owner changes
 * through the tenant DAO.
 */
package com.vmops.service;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;

import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.TenantDAO;

public class TenantService {

    @Autowired
    private TenantDAO tenantDAO;

    public Tenant getTenantByParam(String param, String value, boolean lock) {
        // The id property needs a Long, so its text is parsed; any other property is compared as a
        // string, for example accountId TT1001.
        Criteria criteria = tenantDAO.createCriteria().add(Restrictions.eq(param, "id".equals(param) ? Long.valueOf(value) : value));
        // PESSIMISTIC_WRITE requests a database write lock on the row, held until the transaction
        // ends.
        return (Tenant) (lock ? criteria.setLockMode(LockMode.PESSIMISTIC_WRITE) : criteria).uniqueResult();
    }

    public void setOwner(Tenant tenant, User user) {
        tenant.setOwner(user);
        tenantDAO.save(tenant);
    }
}
