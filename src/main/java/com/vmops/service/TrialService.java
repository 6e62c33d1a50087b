/*
 * Saves trial accounts and finds them by id through a generic DAO.
 */
package com.vmops.service;

import org.springframework.beans.factory.annotation.Autowired;

import com.vmops.model.TrialAccount;
import com.vmops.persistence.GenericDAO;

public class TrialService {

    @Autowired
    private GenericDAO<TrialAccount> trialAccountDAO;

    public TrialAccount save(TrialAccount trialAccount) {
        return trialAccountDAO.save(trialAccount);
    }

    public TrialAccount locateTrialAccountById(Long id) {
        // Yields null when no trial has this id.
        return trialAccountDAO.find(id);
    }
}
