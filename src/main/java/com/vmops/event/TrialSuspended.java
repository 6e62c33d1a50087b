/*
 * Immutable serializable event carrying one trial id, set only in the constructor.
 */
package com.vmops.event;

import java.io.Serializable;

public class TrialSuspended implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long trialId;

    public TrialSuspended(Long trialId) {
        this.trialId = trialId;
    }

    public Long getTrialId() {
        return trialId;
    }
}
