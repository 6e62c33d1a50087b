/*
 * DAO for account types, adding single-row lookups by name and by each default flag.
 */
package com.vmops.persistence;

import com.vmops.model.AccountType;

public class AccountTypeDAO extends GenericDAO<AccountType> {

    public AccountTypeDAO() {
        super(AccountType.class);
    }

    public AccountType getAccountTypeByName(String name) {
        return findBy("name", name);
    }

    public AccountType getDefaultRegistrationAccountType() {
        // uniqueResult yields null when no type has the flag and throws when more than one has it.
        return findBy("defaultRegistration", true);
    }

    public AccountType getDefaultSelfRegistrationAccountType() {
        return findBy("defaultSelfRegistration", true);
    }
}
