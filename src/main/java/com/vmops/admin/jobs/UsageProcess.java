/*
 * Holds a job management service and an event queue, each set through its own setter; the class
 * has no other members.
 */
package com.vmops.admin.jobs;

import com.vmops.event.listeners.EventQueue;
import com.vmops.service.JobManagementService;

public class UsageProcess {

    private JobManagementService jobManagementService;

    private EventQueue queue;

    public void setJobManagementService(JobManagementService jobManagementService) {
        this.jobManagementService = jobManagementService;
    }

    public void setQueue(EventQueue queue) {
        this.queue = queue;
    }
}
