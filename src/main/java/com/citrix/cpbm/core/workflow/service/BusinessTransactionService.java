/*
 * Saves and finds business transactions through their DAO; save hands back the same object and
 * locate turns a missing id into a checked exception.
 */
package com.citrix.cpbm.core.workflow.service;

import org.springframework.beans.factory.annotation.Autowired;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.workflow.persistence.BusinessTransactionDAO;

public class BusinessTransactionService {

    @Autowired
    private BusinessTransactionDAO businessTransactionDAO;

    /**
     * The type parameter keeps the subclass type, e.g. saving a TenantStateChangeTransaction
     * returns it as that type without a cast.
     */
    public <T extends BusinessTransaction> T save(T businessTransaction) {
        businessTransactionDAO.save(businessTransaction);
        return businessTransaction;
    }

    /**
     * The event consumer lets this exception leave its receive method.
     */
    public BusinessTransaction locate(Long id) throws NoSuchBusinessTransactionException {
        BusinessTransaction businessTransaction = businessTransactionDAO.find(id);
        if (businessTransaction == null) {
            throw new NoSuchBusinessTransactionException("No business transaction with id " + id);
        }
        return businessTransaction;
    }
}
