/*
 * JPA entity for a user, mapped to the users table and linked to one tenant. A random UUID is
 * drawn at construction. The email-verified and enabled flags start false and change only through
 * their setters. getAuthorization depends on the UUID, the stored password and the caller's time,
 * so changing any of the three changes the result.
 */
package com.vmops.model;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "users")
public class User {

    @Id
    @GeneratedValue
    private Long id;

    private String uuid = UUID.randomUUID().toString();

    private String username;

    private String firstName;

    private String email;

    private String password;

    private boolean emailVerified;

    private boolean enabled;

    @ManyToOne
    private Tenant tenant;

    protected User() {
    }

    public User(String username, String firstName, String email, String password, Tenant tenant) {
        this.username = username;
        this.firstName = firstName;
        this.email = email;
        this.password = password;
        this.tenant = tenant;
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Signs a link for this user: the hex SHA-1 of the uuid, the password and the link's time.
    public String getAuthorization(long time) {
        try {
            // The long is appended as decimal text: for example, uuid u1, password p and time 42
            // hash the UTF-8 bytes of u1p42.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((uuid + password + time).getBytes("UTF-8"));
            // Signum 1 reads the digest as a positive number, and toString(16) drops leading
            // zeros, so the result can have fewer than 40 hex digits.
            return new BigInteger(1, digest).toString(16);
        } catch (Exception e) {
            // Checked errors for the algorithm or the charset are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
