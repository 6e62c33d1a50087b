/*
 * Integration tests for workflow creation and execution, driven by business transactions. Before
 * each test, init builds a WorkflowJob with the workflow engine and the JMS producer queue,
 * registers every Activity bean in a mock OSGi bundle context shared with workflowService, loads
 * the test workflow definitions and the transaction-to-workflow map from the classpath,
 * initializes customizations, and runs the job once. Each test creates a corporate tenant with an
 * owner, saves business transactions and passes their ids straight to the JMS consumer, then
 * checks which workflows were created for that tenant. It then steps the payment-info-change
 * workflow by calling the engine's private runWorkflow through reflection, completes its finance
 * approval task, and checks the workflow's final state.
 */
package jobs;

import com.citrix.cpbm.core.workflow.event.TriggerTransaction;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.PaymentInfoChangeTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.core.workflow.service.BusinessTransactionService;
import com.citrix.cpbm.core.workflow.service.NoSuchBusinessTransactionException;
import com.citrix.cpbm.core.workflow.service.TaskService;
import com.citrix.cpbm.platform.admin.service.exceptions.ConnectorManagementServiceException;
import com.citrix.cpbm.platform.bootstrap.service.CustomizationResourceService;
import com.citrix.cpbm.workflow.activity.Activity;
import com.citrix.cpbm.workflow.engine.WorkflowEngine;
import com.citrix.cpbm.workflow.engine.impl.WorkflowEngineImpl;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.persistence.BusinessTransactionDAO;
import com.citrix.cpbm.workflow.persistence.WorkflowDAO;
import com.citrix.cpbm.workflow.service.WorkflowService;
import com.vmops.admin.event.listeners.EventListenerJmsConsumer;
import com.vmops.admin.jobs.WorkflowJob;
import com.vmops.event.listeners.EventQueue;
import com.vmops.internal.service.CustomizationInitializerService;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.portal.config.Configuration;
import com.vmops.service.TenantService;

import common.ServiceTestsBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

import workflow.common.MockCPBMBundleContext;

/**
 * Adds the test JMS consumer, workflow customization and workflow test contexts to the inherited
 * base locations.
 */
@ContextConfiguration(inheritLocations = true, locations = {"classpath:/applicationContext-testjmsconsumer.xml", "classpath:/applicationContext-workflow-customizations.xml",
        "classpath:/applicationContext-workflow-test.xml" })
public class WorkflowJobTest extends ServiceTestsBase {
	
	// Not a Spring bean; init creates a new instance for each test and wires it by hand.
	private WorkflowJob workflowJob;

    @Autowired
    private TaskService         taskService;

    @Autowired
    private WorkflowEngine      workflowEngine;

    @Autowired
    private BusinessTransactionDAO businessTransactionDAO;

    @Autowired
    private WorkflowDAO         workflowDAO;
    
    @Autowired
    private WorkflowService 	workflowService;
    
    // The tests call receive on it directly and assert immediately afterwards, so they rely on the
    // workflow already existing when receive returns.
    @Autowired 
    EventListenerJmsConsumer 	consumer;
    @Autowired
    private EventQueue			eventListenerJmsProducer;
    
    @Autowired
    TenantService tenantService;
    
    @Autowired
    Configuration config;
	
	@Autowired
    private BusinessTransactionService businessTransactionService;
	
	@Autowired
	private CustomizationResourceService customizationResourceService;
	
	// Injected by bean name, so a bean named workflowInitializerService must exist in the loaded
	// contexts.
	@Resource(name = "workflowInitializerService")
	private CustomizationInitializerService   customizationInitializerService;
	
    // Mock bundle context that stands in for an OSGi framework. It is given to workflowService and
    // receives the activity registrations made in init.
    private BundleContext bundleContext;
    
    @Before
    public void init() {
    	workflowJob = new WorkflowJob();
    	workflowJob.setWorkflowEngine(workflowEngine);
    	workflowJob.setQueue(eventListenerJmsProducer);
    	// A new mock is created for each test and handed to workflowService before any activity is
    	// registered into it.
    	this.bundleContext = new MockCPBMBundleContext();
    	workflowService.setBundleContext(bundleContext);
    	// Every Activity bean, keyed by Spring bean name. Each one is registered under the
    	// Activity interface name, with its bean name in the beanName property.
    	Map<String, Activity> map = applicationContext.getBeansOfType(Activity.class);
    	for(Map.Entry<String, Activity> entry:map.entrySet()){
    		Dictionary<String, String> props = new Hashtable<String, String>();
    		props.put("beanName", entry.getKey());
    		bundleContext.registerService(Activity.class.getName(),entry.getValue(), props);
    	}
    	// getResourceAsStream returns null if the named file is missing from the test classpath.
    	// Both streams are set before initialize() is called below.
    	customizationResourceService.setWorkflows(this.getClass().getClassLoader().getResourceAsStream("workflowsTest.xml"));
    	customizationResourceService.setTransactionWorkflowMap(this.getClass().getClassLoader().getResourceAsStream("transactionWorkflowMapTest.xml"));
    	customizationInitializerService.initialize();
    	// Runs the job once with a null argument before every test.
    	workflowJob.run(null);
    	setupMail();
    }

    // Finds every business transaction whose tenant matches, then loads the workflow for each
    // transaction's workflow id. The list follows the order the DAO returns transactions in. The
    // tests depend on that order, expecting the activation workflow at index 0 and the
    // payment-info-change workflow at index 1.
    private List<Workflow> getAllWorkflowsForTenant(Tenant tenant) {
        Workflow workflow = null;
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("tenant", tenant);
        List<BusinessTransaction> businessTransactions = businessTransactionDAO.findByCriteria(null, conditions);

        List<Workflow> workflows = new ArrayList<Workflow>();
        for (BusinessTransaction businessTransaction : businessTransactions) {
            workflow = workflowDAO.findByParam(businessTransaction.getWorkflowId());
            workflows.add(workflow);
        }
        return workflows;
    }


    // Invokes WorkflowEngineImpl's private runWorkflow(Workflow) through reflection; setAccessible
    // lifts the private access check. If the method is renamed or its signature changes, this
    // throws NoSuchMethodException. If the injected engine is not a WorkflowEngineImpl, invoke
    // throws IllegalArgumentException. Any exception thrown by runWorkflow itself comes back
    // wrapped in InvocationTargetException.
    private void runWorkflow(Workflow workflow) throws SecurityException,
            NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        Method runWorkflowMethod = WorkflowEngineImpl.class.getDeclaredMethod(
                "runWorkflow", Workflow.class);
        runWorkflowMethod.setAccessible(true);
        runWorkflowMethod.invoke(workflowEngine, workflow);
    }

    // Success path: the activation trigger creates one workflow and the payment-info trigger
    // creates a second one. Running the second workflow gives RUNNING with one FINANCE_APPROVAL
    // task; completing that task with SUCCESS and running again gives COMPLETED.
    @Test
    public void testPaymentInfoChangeWorkflowPositive()
            throws NoSuchBusinessTransactionException,
            ConnectorManagementServiceException, SecurityException,
            IllegalArgumentException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        this.setupMail();
		Tenant tenant = this.createTestTenant(accountTypeDAO.getAccountTypeByName("Corporate"));
		User user = this.createTestUserInTenant(tenant);
		// The tenant gets its owner before any business transaction is saved for it.
		tenantService.setOwner(tenant, user);
        
		

        // Trigger create
        Long triggerId = businessTransactionService.save(
                new TenantStateChangeTransaction(tenant, tenant.getState(),Tenant.State.ACTIVE)).getId();
		// After the first trigger exactly one workflow must exist for the tenant, and its name
		// must match the test workflow definitions loaded in init.
		consumer.receive(new TriggerTransaction(triggerId));
        List<Workflow> workflowList = getAllWorkflowsForTenant(tenant);
        Assert.assertEquals(1, workflowList.size());
        Assert.assertEquals("account-activation-test", workflowList.get(0).getWorkflowName());

        // Re-reads the saved transaction to check that it kept the tenant's state before
        // activation, kept the ACTIVE target, and was given a workflow id.
        TenantStateChangeTransaction asct = (TenantStateChangeTransaction) businessTransactionService.locate(triggerId);
        Assert.assertNotNull(asct);
        Assert.assertNotNull(asct.getId());
        Assert.assertEquals(tenant.getState(), asct.getTenantInitialState());
        Assert.assertEquals(Tenant.State.ACTIVE, asct.getTenantTargetState());
        Assert.assertNotNull(asct.getWorkflowId());
        
        triggerId = businessTransactionService.save(
                new PaymentInfoChangeTransaction(tenant,"PAYMENT INFO UPDATE")).getId();
		// The second trigger raises the tenant's workflow count to two, and the new workflow is
		// expected at index 1.
		consumer.receive(new TriggerTransaction(triggerId));
        workflowList = getAllWorkflowsForTenant(tenant);
        Assert.assertEquals(2, workflowList.size());
        Assert.assertEquals("corporate-payment-info-change", workflowList.get(1).getWorkflowName());
        
        PaymentInfoChangeTransaction pict = (PaymentInfoChangeTransaction) businessTransactionService.locate(triggerId);
        Assert.assertNotNull(pict);
        Assert.assertNotNull(pict.getId());
        Assert.assertEquals("PAYMENT INFO UPDATE", pict.getPaymentInfo());
        // The recorded initial payment info must equal the value the in-memory tenant object holds
        // at this point.
        Assert.assertEquals(tenant.getTenantExtraInformation().getPaymentInfo(), pict.getPaymentInfoInitial());
        Assert.assertNotNull("workflow is expected", pict.getWorkflowId());

        Workflow paymentInfoChangeWorkflow = getAllWorkflowsForTenant(tenant)
                .get(1);
        // Receiving the trigger only creates the workflow; it stays NEW until runWorkflow is
        // invoked.
        Assert.assertEquals(Workflow.State.NEW, paymentInfoChangeWorkflow.getState());
        
        // Runs the workflow instance from the earlier list, while state is checked on a fresh copy
        // read through getAllWorkflowsForTenant.
        runWorkflow(workflowList.get(1));
        paymentInfoChangeWorkflow = getAllWorkflowsForTenant(tenant).get(1);
        Assert.assertEquals("corporate-payment-info-change",
                paymentInfoChangeWorkflow.getWorkflowName());
        Assert.assertEquals(Workflow.State.RUNNING, paymentInfoChangeWorkflow.getState());
        List<Task> tasks = taskService.getPendingTasks(tenant, 0, 0);
        Assert.assertEquals("Expecting pending task count to be one", 1,
                tasks.size());
        Assert.assertEquals("Expecting tasks type to be finance_approval",
        		"FINANCE_APPROVAL", tasks.get(0).getType());
        // Querying again returns the same single task, showing that reading pending tasks leaves
        // them pending.
        tasks = taskService.getPendingTasks(tenant, 0, 0);
        Assert.assertEquals("Expecting pending task count to be one", 1,
                tasks.size());
        Assert.assertEquals("Expecting tasks type to be finance_approval",
        		"FINANCE_APPROVAL", tasks.get(0).getType());
        // After the task is completed with SUCCESS, the second run must carry the workflow to
        // COMPLETED.
        taskService.completeTask(tasks.get(0), Task.State.SUCCESS, "SUCCESS");
        runWorkflow(workflowList.get(1));
        paymentInfoChangeWorkflow = getAllWorkflowsForTenant(tenant).get(1);
        Assert.assertEquals("corporate-payment-info-change",
                paymentInfoChangeWorkflow.getWorkflowName());
        Assert.assertEquals(Workflow.State.COMPLETED, paymentInfoChangeWorkflow.getState());

    }
	
	// Same setup and steps as the positive test, except that the finance approval task is
	// completed with FAILURE, which must leave the workflow in FAILURE.
	@Test
    public void testPaymentInfoChangeWorkflowNegative()
            throws NoSuchBusinessTransactionException,
            ConnectorManagementServiceException, SecurityException,
            IllegalArgumentException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
		this.setupMail();
		Tenant tenant = this.createTestTenant(accountTypeDAO.getAccountTypeByName("Corporate"));
		User user = this.createTestUserInTenant(tenant);
		tenantService.setOwner(tenant, user);
        

        // Trigger create
        Long triggerId = businessTransactionService.save(
                new TenantStateChangeTransaction(tenant, tenant.getState(),Tenant.State.ACTIVE)).getId();
		consumer.receive(new TriggerTransaction(triggerId));
        List<Workflow> workflowList = getAllWorkflowsForTenant(tenant);
        Assert.assertEquals(1, workflowList.size());
        Assert.assertEquals("account-activation-test", workflowList.get(0).getWorkflowName());

        TenantStateChangeTransaction asct = (TenantStateChangeTransaction) businessTransactionService.locate(triggerId);
        Assert.assertNotNull(asct);
        Assert.assertNotNull(asct.getId());
        Assert.assertEquals(tenant.getState(), asct.getTenantInitialState());
        Assert.assertEquals(Tenant.State.ACTIVE, asct.getTenantTargetState());
        Assert.assertNotNull(asct.getWorkflowId());
        
        triggerId = businessTransactionService.save(
                new PaymentInfoChangeTransaction(tenant,"PAYMENT INFO UPDATE")).getId();
		consumer.receive(new TriggerTransaction(triggerId));
        workflowList = getAllWorkflowsForTenant(tenant);
        Assert.assertEquals(2, workflowList.size());
        Assert.assertEquals("corporate-payment-info-change", workflowList.get(1).getWorkflowName());
        
        PaymentInfoChangeTransaction pict = (PaymentInfoChangeTransaction) businessTransactionService.locate(triggerId);
        Assert.assertNotNull(pict);
        Assert.assertNotNull(pict.getId());
        Assert.assertEquals("PAYMENT INFO UPDATE", pict.getPaymentInfo());
        Assert.assertEquals(tenant.getTenantExtraInformation().getPaymentInfo(), pict.getPaymentInfoInitial());
        Assert.assertNotNull("workflow is expected", pict.getWorkflowId());

        Workflow paymentInfoChangeWorkflow = getAllWorkflowsForTenant(tenant)
                .get(1);
        Assert.assertEquals(Workflow.State.NEW, paymentInfoChangeWorkflow.getState());
        
        runWorkflow(workflowList.get(1));
        paymentInfoChangeWorkflow = getAllWorkflowsForTenant(tenant).get(1);
        Assert.assertEquals("corporate-payment-info-change",
                paymentInfoChangeWorkflow.getWorkflowName());
        Assert.assertEquals(Workflow.State.RUNNING, paymentInfoChangeWorkflow.getState());
        List<Task> tasks = taskService.getPendingTasks(tenant, 0, 0);
        Assert.assertEquals("Expecting pending task count to be one", 1,
                tasks.size());
        Assert.assertEquals("Expecting tasks type to be finance_approval",
        		"FINANCE_APPROVAL", tasks.get(0).getType());
        // Fails the finance approval task; the run on the next line must then end the workflow in
        // FAILURE rather than COMPLETED.
        taskService.completeTask(tasks.get(0), Task.State.FAILURE, "Failure");
        runWorkflow(workflowList.get(1));
        paymentInfoChangeWorkflow = getAllWorkflowsForTenant(tenant).get(1);
        Assert.assertEquals("corporate-payment-info-change",
                paymentInfoChangeWorkflow.getWorkflowName());
        Assert.assertEquals(Workflow.State.FAILURE, paymentInfoChangeWorkflow.getState());

    }

}
