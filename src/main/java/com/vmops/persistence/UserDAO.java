/*
 * DAO for users, offering only the generic operations.
 */
package com.vmops.persistence;

import com.vmops.model.User;

public class UserDAO extends GenericDAO<User> {

    public UserDAO() {
        super(User.class);
    }
}
