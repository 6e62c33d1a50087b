/*
 * Serializable event carrying a user id; the consumer finds that user and sends the welcome mail.
 */
package com.vmops.event;

import java.io.Serializable;

public class EmailVerified implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long userId;

    public EmailVerified(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }
}
