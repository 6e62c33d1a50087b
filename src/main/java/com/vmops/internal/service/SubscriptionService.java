/*
 * Looks up subscriptions by primary key through an injected generic DAO.
 */
package com.vmops.internal.service;

import org.springframework.beans.factory.annotation.Autowired;

import com.vmops.model.Subscription;
import com.vmops.persistence.GenericDAO;

public class SubscriptionService {

    @Autowired
    private GenericDAO<Subscription> subscriptionDAO;

    public Subscription locateSubscriptionById(Long id) {
        // Yields null when no subscription has this id.
        return subscriptionDAO.find(id);
    }
}
