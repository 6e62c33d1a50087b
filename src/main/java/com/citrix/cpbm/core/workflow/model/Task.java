/*
 * Persistent unit of work opened for a tenant inside a workflow and found there by its type
 * string. It starts PENDING, an activity returns its state to tell the engine whether to go on,
 * and complete records the outcome with a memo.
 */
package com.citrix.cpbm.core.workflow.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import com.citrix.cpbm.workflow.model.Workflow;
import com.vmops.model.Tenant;

@Entity
public class Task {

    /**
     * As an activity outcome, PENDING keeps a workflow waiting, SUCCESS lets it advance and
     * FAILURE ends it.
     */
    public enum State {
        PENDING, SUCCESS, FAILURE
    }

    @Id
    @GeneratedValue
    private Long id;

    private String type;

    @Enumerated(EnumType.STRING)
    private State state = State.PENDING;

    @ManyToOne
    private Tenant tenant;

    @ManyToOne
    private Workflow workflow;

    private String memo;

    protected Task() {
    }

    public Task(String type, Tenant tenant, Workflow workflow) {
        this.type = type;
        this.tenant = tenant;
        this.workflow = workflow;
    }

    public String getType() {
        return type;
    }

    public State getState() {
        return state;
    }

    /**
     * Sets any state, PENDING included, whatever the current one; TaskService.completeTask pairs
     * this with the save.
     */
    public void complete(State state, String memo) {
        this.state = state;
        this.memo = memo;
    }
}
