/*
 * Serializable event carrying only a business transaction id; the event consumer looks that
 * transaction up and starts a workflow for it.
 */
package com.citrix.cpbm.core.workflow.event;

import java.io.Serializable;

public class TriggerTransaction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long businessTransactionId;

    public TriggerTransaction(Long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
    }

    public Long getBusinessTransactionId() {
        return businessTransactionId;
    }
}
