/*
 * Generic DAO bound to BusinessTransaction, so a find can return any subclass stored in the shared
 * table.
 */
package com.citrix.cpbm.workflow.persistence;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.vmops.persistence.GenericDAO;

public class BusinessTransactionDAO extends GenericDAO<BusinessTransaction> {

    public BusinessTransactionDAO() {
        super(BusinessTransaction.class);
    }
}
