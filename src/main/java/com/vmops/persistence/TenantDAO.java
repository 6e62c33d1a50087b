/*
 * Tenant DAO that adds a lookup by an id given as decimal text.
 */
package com.vmops.persistence;

import com.vmops.model.Tenant;

public class TenantDAO extends GenericDAO<Tenant> {

    public TenantDAO() {
        super(Tenant.class);
    }

    public Tenant find(String id) {
        // Throws NumberFormatException for text that is not a whole number.
        return find(Long.valueOf(id));
    }
}
