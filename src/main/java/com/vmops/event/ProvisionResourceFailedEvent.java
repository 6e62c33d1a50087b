/*
 * Serializable event naming a subscription whose resources failed; update marks a failed update
 * rather than a first provisioning and picks the mail the consumer sends.
 */
package com.vmops.event;

import java.io.Serializable;

public class ProvisionResourceFailedEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long subscriptionId;

    private final boolean update;

    public ProvisionResourceFailedEvent(Long subscriptionId, boolean update) {
        this.subscriptionId = subscriptionId;
        this.update = update;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public boolean isUpdate() {
        return update;
    }
}
