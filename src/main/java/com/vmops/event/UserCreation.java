/*
 * Immutable serializable event carrying one username, set only in the constructor and then only
 * read.
 */
package com.vmops.event;

import java.io.Serializable;

public class UserCreation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String username;

    public UserCreation(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
