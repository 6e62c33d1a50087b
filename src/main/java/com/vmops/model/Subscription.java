/*
 * JPA entity for a subscription, holding a generated id and a many-to-one link to a user.
 */
package com.vmops.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Subscription {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private User user;

    public User getUser() {
        return user;
    }
}
