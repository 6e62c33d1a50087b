/*
 * Keeps two tables loaded from properties XML: workflow names to activity bean names, and
 * transaction keys to workflow names. The engine asks it for a transaction's workflow name when
 * starting, then for that workflow's activity objects on each run; activities are looked up anew
 * on every call through the bundle context, so load and setBundleContext must come first.
 */
package com.citrix.cpbm.workflow.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.springframework.osgi.context.BundleContextAware;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.workflow.activity.Activity;

// Holds the workflow definitions and finds their activities among the bundle context's services.
public class WorkflowService implements BundleContextAware {

    private BundleContext bundleContext;

    // Workflow name to the comma-separated bean names of its activities.
    private final Properties workflows = new Properties();

    // "TransactionClass.AccountTypeName", or "TransactionClass" alone, to a workflow name.
    private final Properties transactionWorkflowMap = new Properties();

    @Override
    public void setBundleContext(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }

    public void load(InputStream workflowsXml, InputStream transactionWorkflowMapXml) throws IOException {
        // Each table is cleared just before its load, so a reload replaces entries instead of
        // merging them; an exception from the second load comes after the workflows table is
        // already replaced.
        workflows.clear();
        workflows.loadFromXML(workflowsXml);
        transactionWorkflowMap.clear();
        transactionWorkflowMap.loadFromXML(transactionWorkflowMapXml);
    }

    public String getWorkflowName(BusinessTransaction businessTransaction) {
        String transactionClass = businessTransaction.getClass().getSimpleName();
        String accountType = businessTransaction.getTenant().getAccountType().getName();
        // For a PaymentInfoChangeTransaction whose tenant's account type is named Retail, the key
        // PaymentInfoChangeTransaction.Retail is tried first, then PaymentInfoChangeTransaction;
        // null when neither is present.
        return transactionWorkflowMap.getProperty(transactionClass + "." + accountType,
            transactionWorkflowMap.getProperty(transactionClass));
    }

    public List<Activity> getActivities(String workflowName) {
        List<Activity> activities = new ArrayList<Activity>();
        // A value of "a, b" splits into "a" and " b", and trim makes them a and b; list order is
        // the order the activities run in.
        for (String beanName : workflows.getProperty(workflowName).split(",")) {
            activities.add(findActivity(beanName.trim()));
        }
        return activities;
    }

    private Activity findActivity(String beanName) {
        try {
            // Scans every registered Activity service and returns the first whose beanName service
            // property equals the name.
            for (ServiceReference reference : bundleContext.getServiceReferences(Activity.class.getName(), null)) {
                if (beanName.equals(reference.getProperty("beanName"))) {
                    return (Activity) bundleContext.getService(reference);
                }
            }
        } catch (InvalidSyntaxException e) {
            throw new IllegalStateException(e);
        }
        // Reached when no registered Activity carries that bean name.
        throw new IllegalStateException("No activity registered as " + beanName);
    }
}
