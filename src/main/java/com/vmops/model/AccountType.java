/*
 * JPA entity for an account type: a generated id, a name, and two flags that mark it as the
 * default for registration or for self-registration.
 */
package com.vmops.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class AccountType {

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private boolean defaultRegistration;

    private boolean defaultSelfRegistration;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
