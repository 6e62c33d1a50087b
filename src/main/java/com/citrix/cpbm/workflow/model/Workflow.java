/*
 * Persistent run of a named workflow for one business transaction. It tracks its lifecycle state,
 * starting NEW, and the index of the next activity; the engine reads and sets both and saves the
 * workflow after each run.
 */
package com.citrix.cpbm.workflow.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;

@Entity
public class Workflow {

    /**
     * The engine picks up NEW and RUNNING workflows; COMPLETED and FAILURE are not picked up
     * again.
     */
    public enum State {
        NEW, RUNNING, COMPLETED, FAILURE
    }

    @Id
    @GeneratedValue
    private Long id;

    private String workflowName;

    @Enumerated(EnumType.STRING)
    private State state = State.NEW;

    @ManyToOne
    private BusinessTransaction businessTransaction;

    // Index of the next activity to run.
    private int step;

    protected Workflow() {
    }

    /**
     * Step starts at 0, so the first run begins with the first activity of the list.
     */
    public Workflow(String workflowName, BusinessTransaction businessTransaction) {
        this.workflowName = workflowName;
        this.businessTransaction = businessTransaction;
    }

    public Long getId() {
        return id;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public BusinessTransaction getBusinessTransaction() {
        return businessTransaction;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
