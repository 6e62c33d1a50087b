/*
 * Tests that hand event objects straight to the consumer's receive method and then check what the
 * handling produced. Mostly that means the emails captured by the wiser mail server; for trigger
 * transactions it means the state reloaded from the business transaction service. A typical test
 * builds a tenant and its owner through the inherited helpers, sends one event, then walks
 * wiser.getMessages(). It picks messages out by envelope receiver or by HTML title, then checks
 * the sender alias, the recipient and any embedded link. Links are cut out with the inherited URL
 * pattern and split by the patterns declared here into host, port and query values. The captured
 * message list is shared within a test, so loops that send one event per account type clear it at
 * the end of each pass.
 */
package event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.citrix.cpbm.core.workflow.event.TriggerTransaction;
import com.citrix.cpbm.core.workflow.model.PaymentInfoChangeTransaction;
import com.citrix.cpbm.core.workflow.model.TenantAccountTypeConversionTransaction;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.core.workflow.service.BusinessTransactionService;
import com.citrix.cpbm.core.workflow.service.NoSuchBusinessTransactionException;
import com.citrix.cpbm.platform.admin.service.exceptions.ConnectorManagementServiceException;
import com.citrix.cpbm.platform.admin.service.utils.ServiceInstanceConfiguration;
import com.citrix.cpbm.platform.spi.AccountLifecycleHandler;
import com.citrix.cpbm.platform.spi.CloudConnector;
import com.citrix.cpbm.platform.spi.UserLifecycleHandler;
import com.vmops.admin.event.listeners.EventListenerJmsConsumer;
import com.vmops.event.AccountConverted;
import com.vmops.event.EmailVerified;
import com.vmops.event.PasswordResetRequest;
import com.vmops.event.PaymentReceived;
import com.vmops.event.ProvisionResourceFailedEvent;
import com.vmops.event.TenantActivation;
import com.vmops.event.TrialSuspended;
import com.vmops.event.UserCreation;
import com.vmops.event.VerifyEmailRequest;
import com.vmops.internal.service.SubscriptionService;
import com.vmops.model.AccountType;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.TrialAccount;
import com.vmops.model.User;
import com.vmops.portal.config.Configuration;
import com.vmops.portal.config.EmailAlias;
import com.vmops.service.TenantService;
import com.vmops.service.TrialService;

import common.MockCloudInstance;
import common.ServiceTestsBase;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.easymock.EasyMock;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.matchers.JUnitMatchers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.subethamail.wiser.WiserMessage;

/**
 * With inheritLocations set, these Spring contexts are added to the ones declared on the base
 * class, so the consumer, services and configuration autowired below come from the combined
 * definitions.
 */
@ContextConfiguration(inheritLocations = true, locations = { "classpath:/applicationContext-testevent.xml",
        "classpath:/applicationContext-testjmsconsumer.xml",
        "classpath:/applicationContext-workflow.xml", "classpath:/applicationContext-workflow-test.xml" })
public class JmsConsumerTest extends ServiceTestsBase {
    protected static final Pattern PASSWORD_RESET_PATTERN = Pattern
            .compile("http://([^:/]*)(:[0-9]+)?/portal/portal/reset_password\\?a=([^&]+)&i=([^&]+)&t=([^&]+)");

    // Uses the same host and port groups as the reset pattern, but the link carries only the a and
    // i values (groups 3 and 4) and no generation time.
    protected static final Pattern VERIFY_EMAIL_PATTERN = Pattern
            .compile("http://([^:/]*)(:[0-9]+)?/portal/portal/verifyUser\\?a=([^&]+)&i=([^&]+)");

    // DOTALL lets the leading and trailing ".*" span line breaks, so matches() can succeed against
    // a whole multi-line body. Group 1 is an account number of two capital letters followed by
    // digits, such as "AB123", found after "Account Number:" and any whitespace.
    private static final Pattern ACCOUNT_REF_PATTERN = Pattern.compile(
    		".*Account Number:\\s+([A-Z][A-Z]\\d+).*",
        	Pattern.DOTALL);

    // Group 1 takes everything after "Account Name:" up to the next '<', including surrounding
    // spaces, which is why callers trim it before comparing it with the tenant name.
    private static final Pattern ACCOUNT_NAME_PATTERN = Pattern.compile(
        	".*Account Name:\\s+([^<]+)<.*",
        	Pattern.DOTALL);


	// Object under test; tests feed it one event at a time through receive and then inspect the
	// mail or stored data it produced.
	@Autowired
    EventListenerJmsConsumer consumer;
	
	@Autowired
	TenantService tenantService;
	
	@Autowired
	TrialService trialService;
    
    // Source of the expected sender and receiver aliases and of the public host and port that
    // generated links must contain.
    @Autowired
    Configuration config;

    // Persists trigger transactions before they are sent, so they have ids, and reloads them
    // afterwards to see what the handling stored.
    @Autowired
    private BusinessTransactionService businessTransactionService;
    // Looks up subscription 1730 so the provisioning failure tests can compare the mail recipient
    // with the subscription's user.
    @Autowired
    private SubscriptionService subscriptionService;
    
    @SuppressWarnings("static-access")
    @AfterClass
    public static void teardown() {
        
    }
    
    @SuppressWarnings("nls")
    @Before
    public void createMockServiceInstance() throws ConnectorManagementServiceException {
        setupMail();
        asRoot();
    }

    @SuppressWarnings("nls")
    private void prepareTestMock() {
        MockCloudInstance mock = getMockCloudInstance();
        AccountLifecycleHandler handler = mock.getAccountLifecycleHandler();
        CloudConnector  connector = mock.getCloudConnector();
        UserLifecycleHandler userLifecycleHandler = mock.getUserLifecycleHandler();
        ServiceInstanceConfiguration sic = mock.getSic();
        EasyMock.expect(sic.getInstanceUUID()).andReturn("12345-786").anyTimes();
        userLifecycleHandler.register(EasyMock.anyObject(User.class));
        EasyMock.expectLastCall().anyTimes();
        handler.register(EasyMock.anyObject(Tenant.class), null);
        EasyMock.expectLastCall().anyTimes();
        
        EasyMock.replay(handler);
        EasyMock.replay(sic);
        EasyMock.replay(userLifecycleHandler);
        EasyMock.replay(connector);
    }

    // Sends a reset request for the seed user with id 2 and checks each captured message: the
    // sender is the outbound alias, the receiver is the user, and the link's values line up with
    // that user.
    @SuppressWarnings("nls")
    @Test
    public void testPasswordReset() throws Exception {
    	asRoot();
        User user = userDAO.find(2L);
        PasswordResetRequest request = new PasswordResetRequest(user.getUsername());
        consumer.receive(request);
        for (WiserMessage message : wiser.getMessages()) {
    		MimeMessage msg = message.getMimeMessage();
    		// Check the envelope
    		assertEquals(config.getEmailAlias(EmailAlias.OUTBOUND), message.getEnvelopeSender());
    		assertEquals(user.getEmail(), message.getEnvelopeReceiver());

    		// Check the reset link
    		Matcher m = URL_EXTRACT_PATTERN.matcher((String)msg.getContent());
    		assertTrue(m.matches());
    		// Group 1 of the inherited extraction pattern is taken as the whole link, which is
    		// then matched again against the reset pattern to reach its parts.
    		String url = m.group(1);
    		Matcher m2 = PASSWORD_RESET_PATTERN.matcher(url);
    		assertTrue(m2.matches());
    		assertEquals(config.getPublicHost(), m2.group(1));
    		// Ports 80 and 443 are the HTTP and HTTPS defaults, which must be left out of the
    		// link, so group 2 must be null for them. Any other port must appear; substring(1)
    		// drops the colon, turning ":8080" into "8080".
    		if(config.getPublicPort()!=80 && config.getPublicPort()!=443){
    			assertEquals(Integer.toString(config.getPublicPort()),m2.group(2).substring(1));
    		}else{
    			assertEquals(null, m2.group(2));
    		}

    		// Verify generation time
    		long genTime = Long.parseLong(m2.group(5));

    		// Verify authorization
    		String auth = user.getAuthorization(genTime);
    		// The expected authorization is recomputed from the user and the t value parsed out of
    		// the link, so the a value must have been built from that same generation time; the i
    		// value must be the user's UUID.
    		assertEquals(auth, m2.group(3));
    		assertEquals(user.getUuid(), m2.group(4));
    	}
    }

    @SuppressWarnings("nls")
    @Test
    public void testAccountApprovalEmail() throws Exception {
    	// make sure we get account approval email where expected
    	Map<AccountType,Boolean> types = new HashMap<AccountType, Boolean>();
    	for (Map.Entry<AccountType, Boolean> entry : types.entrySet()) {
    		// Set up an account
    		Tenant tenant = createTestTenant(entry.getKey());
    		User user = createTestUserInTenant(tenant);
    		tenantService.setOwner(tenant, user);
    		userDAO.refresh(user);
    		boolean emailExpected = entry.getValue();

    		// Ensure we have an approval message sometimes
    		boolean found = false;
    		for (WiserMessage message : wiser.getMessages()) {
    			
    			// Approval requests are recognised only by their envelope receiver. Messages to
    			// any other address are skipped. When the map entry says no approval is expected,
    			// finding one fails the test at once.
    			if (!message.getEnvelopeReceiver().equals(config.getEmailAlias(EmailAlias.APPROVAL_REQUEST)))
    				continue;
    			
    			if (!emailExpected)
    				fail("Approval Request message received for " + entry.getKey());    			
    			
    			found = true;
    			
    			// Check the envelope
    			assertEquals(config.getEmailAlias(EmailAlias.APPROVAL_REQUEST), message.getEnvelopeReceiver());
        		MimeMessage msg = message.getMimeMessage();
        		assertEquals(config.getEmailAlias(EmailAlias.INTERNAL), message.getEnvelopeSender());
        		// XXX test the content...
        		((String)msg.getContent()).contains("account approval");

        		// Check that account number and name are correctly filled in
        		Matcher m = ACCOUNT_REF_PATTERN.matcher((String)msg.getContent());
        		// The account number in the body must equal the tenant's account id, and the name
        		// captured before the next '<' must equal the tenant name once trimmed.
        		assertTrue(m.matches());
        		String accountNumber = m.group(1);
        		assertEquals(tenant.getAccountId(), accountNumber);
        		m = ACCOUNT_NAME_PATTERN.matcher((String)msg.getContent());
        		assertTrue(m.matches());
        		String accountName = m.group(1);
        		assertEquals(tenant.getName(), accountName.trim());
    		}
    		if (emailExpected)
    			assertTrue("Did not find verification email for " + entry.getKey(), found);
    		// Clearing after each account type keeps one pass's messages from being matched in the
    		// next.
    		wiser.getMessages().clear();
    	}
    }

    @SuppressWarnings("nls")
    @Test
    public void testTenantActivationFailed() throws Exception {
    	// unknown tenant should send no email
        TenantActivation creation = new TenantActivation("NONEXISTENT");
        consumer.receive(creation);
        assertEquals(0L, wiser.getMessages().size());
    }
    
    @SuppressWarnings("nls")
    @Test
    public void testActivationUserVerifyEmail() throws Exception {
    	
    	// make sure we get verification for all account types
    	List<AccountType> types = accountTypeDAO.findAll(null);
    	// Runs the activation once for every stored account type and expects a verification email
    	// in each pass.
    	for (AccountType type : types) {
    		// Set up an account
    		Tenant tenant = createTestTenant(type);
    		User user = createTestUserInTenant(tenant);
    		tenantService.setOwner(tenant, user);
    		userDAO.refresh(user);
    	
    		// Submit account activation event
    		TenantActivation activation = new TenantActivation(tenant.getAccountId());
    		consumer.receive(activation);
    	
    		// Verify it was delivered
    		boolean found = false;
    		for (WiserMessage message : wiser.getMessages()) {
    			String content = message.getMimeMessage().getContent().toString();
    			// Line breaks are removed because '.' in String.matches does not cross them
    			// without DOTALL. Without this, a title or body spread over several lines would
    			// never match.
    			content = content.replaceAll("[\n\r]", "");
    			// Activation can send more than one mail; only the one whose HTML title mentions
    			// E-mail Verification is checked here.
    			if(!content.matches(".*<title>.*E-mail Verification.*</title>.*"))
    				continue;
    			found = true;
    			// Check the envelope
    			MimeMessage msg = message.getMimeMessage();
    			assertTrue(((String)msg.getContent()).contains("verify your email by clicking"));
    			assertEquals(user.getEmail(), message.getEnvelopeReceiver());
        		assertEquals(config.getEmailAlias(EmailAlias.OUTBOUND), message.getEnvelopeSender());
    			        		
        		// Check the verification link
        		Matcher m = URL_EXTRACT_PATTERN.matcher((String)msg.getContent());
        		assertTrue(m.matches());
        		String url = m.group(1);
        		Matcher m2 = VERIFY_EMAIL_PATTERN.matcher(url);
        		assertTrue(m2.matches());
        		assertEquals(config.getPublicHost(), m2.group(1));
        		if(config.getPublicPort()!=80 && config.getPublicPort()!=443){
        			assertEquals(Integer.toString(config.getPublicPort()),m2.group(2).substring(1));
        		}else{
        			assertEquals(null, m2.group(2));
        		}

        		// Verify authorization
        		String auth = user.getAuthorization(0);
        		assertEquals(auth, m2.group(3));
        		assertEquals(user.getUuid(), m2.group(4));
    		}
    		assertTrue("Did not find verification email", found);
    		// Cleared so the next account type's search only sees its own activation mail.
    		wiser.getMessages().clear();
    	}
    }
    
    @SuppressWarnings("nls")
    @Test
    public void testActivationOrderEntryEmail() throws Exception {
    	
    	// make sure we get order entry email where expected
    	Map<AccountType,Boolean> types = new HashMap<AccountType, Boolean>();
    	for (Map.Entry<AccountType, Boolean> entry : types.entrySet()) {
    		// Set up an account
    		Tenant tenant = createTestTenant(entry.getKey());
    		User user = createTestUserInTenant(tenant);
    		tenantService.setOwner(tenant, user);
    		userDAO.refresh(user);
    		
    		// Submit account activation event
    		TenantActivation activation = new TenantActivation(tenant.getAccountId());
    		consumer.receive(activation);
    		boolean emailExpected = entry.getValue();
    		
    		// Ensure we have an order entry message sometimes
    		boolean found = false;
    		for (WiserMessage message : wiser.getMessages()) {
    			
    			// Order entry notices are picked out by the order entry alias as receiver and must
    			// be sent from the internal alias.
    			if (!message.getEnvelopeReceiver().equals(config.getEmailAlias(EmailAlias.ORDER_ENTRY)))
    				continue;
    			
    			if (!emailExpected)
    				fail("Order entry message received for " + entry.getKey());
    			
    			found = true;
    			
    			// Check the envelope
    			assertEquals(config.getEmailAlias(EmailAlias.ORDER_ENTRY), message.getEnvelopeReceiver());
        		MimeMessage msg = message.getMimeMessage();
        		assertEquals(config.getEmailAlias(EmailAlias.INTERNAL), message.getEnvelopeSender());
        		// XXX test the content...
        		((String)msg.getContent()).contains("order entry");

        		// Check that account number and name are correctly filled in
        		Matcher m = ACCOUNT_REF_PATTERN.matcher((String)msg.getContent());
        		assertTrue(m.matches());
        		String accountNumber = m.group(1);
        		// Same body checks as for approval requests: the account number and the trimmed
        		// account name must match the tenant just created.
        		assertEquals(tenant.getAccountId(), accountNumber);
        		m = ACCOUNT_NAME_PATTERN.matcher((String)msg.getContent());
        		assertTrue(m.matches());
        		String accountName = m.group(1);
        		assertEquals(tenant.getName(), accountName.trim());
    		}
    		if (emailExpected)
    			assertTrue("Did not find verification email", found);
    		wiser.getMessages().clear();
    	}
    }
    
    @SuppressWarnings("nls")
    @Test
    public void testActivationBillingUpdateEmail() throws Exception {
    	
    	// check that the Billing Update message goes out
    	Map<AccountType,Boolean> types = new HashMap<AccountType,Boolean>();
    	for (Map.Entry<AccountType, Boolean> entry : types.entrySet()) {
    		// Set up an account
    		Tenant tenant = createTestTenant(entry.getKey());
    		User user = createTestUserInTenant(tenant);
    		tenantService.setOwner(tenant, user);
    		userDAO.refresh(user);
    		
    		// Submit account activation event
    		TenantActivation activation = new TenantActivation(tenant.getAccountId());
    		consumer.receive(activation);
    		boolean emailExpected = entry.getValue();
    		
    		// Ensure we have an billing update message sometimes
    		boolean found = false;
    		for (WiserMessage message : wiser.getMessages()) {
    			
    			// Billing update notices are picked out by the billing update alias as receiver;
    			// receiving one where the entry is false fails at once.
    			if (!message.getEnvelopeReceiver().equals(config.getEmailAlias(EmailAlias.BILLING_UPDATE)))
    				continue;
    			if (!emailExpected)
    				fail("Billing Update message received for " + entry.getKey());
    			
    			found = true;
    			
    			// Check the envelope
    			assertEquals(config.getEmailAlias(EmailAlias.BILLING_UPDATE), message.getEnvelopeReceiver());
        		MimeMessage msg = message.getMimeMessage();
        		assertEquals(config.getEmailAlias(EmailAlias.INTERNAL), message.getEnvelopeSender());
        		// XXX test the content...
        		((String)msg.getContent()).contains("billing");

        		// Check that account number and name are correctly filled in
        		Matcher m = ACCOUNT_REF_PATTERN.matcher((String)msg.getContent());
        		assertTrue(m.matches());
        		String accountNumber = m.group(1);
        		assertEquals(tenant.getAccountId(), accountNumber);
        		m = ACCOUNT_NAME_PATTERN.matcher((String)msg.getContent());
        		assertTrue(m.matches());
        		String accountName = m.group(1);
        		assertEquals(tenant.getName(), accountName.trim());
    		}
    		if (emailExpected)
    			assertTrue("Did not find verification email", found);
    		wiser.getMessages().clear();
    	}
    }
 
    
    // Creates a user in the default tenant without making it the owner and sends a creation event.
    // Every captured message is then expected to be that user's verification mail, with a link
    // authorized for time 0.
    @SuppressWarnings("nls")
    @Test
    public void testUserCreationVerifyEmail() throws Exception {
    	Tenant tenant = getDefaultTenant();
		User user = createTestUserInTenant(tenant);
		userDAO.refresh(user);
        UserCreation creation = new UserCreation(user.getUsername());
        
        // Process the event
        consumer.receive(creation);
        
        // Ensure it was delivered
        for (WiserMessage message : wiser.getMessages()) {
    		// Check the envelope
    		assertEquals(user.getEmail(), message.getEnvelopeReceiver());
    		MimeMessage msg = message.getMimeMessage();
    		assertEquals(config.getEmailAlias(EmailAlias.OUTBOUND), message.getEnvelopeSender());
    		        		
    		// Check the verification link
    		Matcher m = URL_EXTRACT_PATTERN.matcher((String)msg.getContent());
    		assertTrue(m.matches());

    		String url = m.group(1);
    		Matcher m2 = VERIFY_EMAIL_PATTERN.matcher(url);
    		assertTrue(m2.matches());
    		assertEquals(config.getPublicHost(), m2.group(1));
    		if(config.getPublicPort()!=80 && config.getPublicPort()!=443){
    			assertEquals(Integer.toString(config.getPublicPort()),m2.group(2).substring(1));
    		}else{
    			assertEquals(null, m2.group(2));
    		}

    		// Verify authorization
    		String auth = user.getAuthorization(0);
    		assertEquals(auth, m2.group(3));
    		assertEquals(user.getUuid(), m2.group(4));
    	}
    }
    
    // Same checks as for user creation, but the verification mail is triggered by an explicit
    // request for the user's name.
    @SuppressWarnings("nls")
    @Test
    public void testVerifyEmailRequest() throws Exception {
    	Tenant tenant = getDefaultTenant();
		User user = createTestUserInTenant(tenant);
		userDAO.refresh(user);
        VerifyEmailRequest request = new VerifyEmailRequest(user.getUsername());
        
        // Process the event
        consumer.receive(request);
        
        // Ensure it was delivered
        for (WiserMessage message : wiser.getMessages()) {
    		// Check the envelope
    		assertEquals(user.getEmail(), message.getEnvelopeReceiver());
    		MimeMessage msg = message.getMimeMessage();
    		assertEquals(config.getEmailAlias(EmailAlias.OUTBOUND), message.getEnvelopeSender());
    		        		
    		// Check the verification link
    		Matcher m = URL_EXTRACT_PATTERN.matcher((String)msg.getContent());
    		assertTrue(m.matches());

    		String url = m.group(1);
    		Matcher m2 = VERIFY_EMAIL_PATTERN.matcher(url);
    		assertTrue(m2.matches());
    		assertEquals(config.getPublicHost(), m2.group(1));
    		if(config.getPublicPort()!=80 && config.getPublicPort()!=443){
    			assertEquals(Integer.toString(config.getPublicPort()),m2.group(2).substring(1));
    		}else{
    			assertEquals(null, m2.group(2));
    		}

    		// Verify authorization
    		String auth = user.getAuthorization(0);
    		assertEquals(auth, m2.group(3));
    		assertEquals(user.getUuid(), m2.group(4));
    	}
    }
    
    @SuppressWarnings("nls")
    @Test
    public void testPaymentReceived() throws Exception {
    	Tenant tenant = getDefaultTenant();
		User user = createTestUserInTenant(tenant);
		userDAO.refresh(user);
        // The expected text "$1" is the currency symbol "$" followed by BigDecimal.ONE, which
        // prints as "1".
        PaymentReceived paymentReceived = new PaymentReceived(user.getUsername(), "$", BigDecimal.ONE);
        
        // Process the event
        consumer.receive(paymentReceived);
        
        // Ensure it was delivered
        for (WiserMessage message : wiser.getMessages()) {
    		// Check the envelope
    		assertEquals(user.getEmail(), message.getEnvelopeReceiver());
    		MimeMessage msg = message.getMimeMessage();
    		assertEquals(config.getEmailAlias(EmailAlias.OUTBOUND), message.getEnvelopeSender());
    		        		
    		String content = (String) msg.getContent();
			assertThat(content, JUnitMatchers.containsString("Hello test"));
			assertThat(content, JUnitMatchers.containsString("Thank you for your payment of $1"));
    		

    		assertEquals(config.getEmailAlias(EmailAlias.OUTBOUND), message.getEnvelopeSender());
    	}
    }
    
    @SuppressWarnings("nls")
    @Test
    public void testTenantActivationEventBeforeEmailVerification() throws Exception {
    	
        
    	// The owner of a self-registration tenant is left unverified, so activation must produce a
    	// verification mail, identified by its title. Unlike the other verification tests, only
    	// the host is compared here, not the port.
    	Tenant tenant = createTestTenant(accountTypeDAO.getDefaultSelfRegistrationAccountType());
		User user = createTestUserInTenant(tenant);
		tenantService.setOwner(tenant, user);
		userDAO.refresh(user);
    	
    	// Submit account activation event
    	TenantActivation activation = new TenantActivation(tenant.getAccountId());
    	consumer.receive(activation);
    	
    	// Verify it was delivered
    	boolean found = false;
    	for (WiserMessage message : wiser.getMessages()) {
    		String content = message.getMimeMessage().getContent().toString();
    		content = content.replaceAll("[\n\r]", "");
    		if(!content.matches(".*<title>.*E-mail Verification.*</title>.*"))
    			continue;
    		found = true;
    		// Check the envelope
    		assertEquals(user.getEmail(), message.getEnvelopeReceiver());
    		MimeMessage msg = message.getMimeMessage();
    		assertEquals(config.getEmailAlias(EmailAlias.OUTBOUND), message.getEnvelopeSender());
    		logger.info(msg.getContent());
    		// Check the verification link
    		Matcher m = URL_EXTRACT_PATTERN.matcher((String)msg.getContent());
    		assertTrue(m.matches());
    		String url = m.group(1);
    		Matcher m2 = VERIFY_EMAIL_PATTERN.matcher(url);
    		assertTrue(m2.matches());
    		assertEquals(config.getPublicHost(), m2.group(1));

    		// Verify authorization
    		String auth = user.getAuthorization(0);
    		assertEquals(auth, m2.group(3));
    		assertEquals(user.getUuid(), m2.group(4));
    	}
    	assertTrue("Did not find verification email", found);
    	wiser.getMessages().clear();
    	
    	
    }
    
    @SuppressWarnings("nls")
    @Test
    public void testTenantActivationEventAfterEmailVerification() throws Exception {
    	
        
    	Tenant tenant = createTestTenant(accountTypeDAO.getDefaultSelfRegistrationAccountType());
		User user = createTestUserInTenant(tenant);
		// The verified and enabled flags are set before setOwner, so by the time activation is
		// handled the owner counts as verified. The mail looked for is then the one titled Account
		// activated instead of a verification mail.
		user.setEmailVerified(true);
		user.setEnabled(true);
		tenantService.setOwner(tenant, user);
		userDAO.refresh(user);
    	
    	// Submit account activation event
    	TenantActivation activation = new TenantActivation(tenant.getAccountId());
    	consumer.receive(activation);
    	
    	// Verify it was delivered
    	boolean found = false;
    	for (WiserMessage message : wiser.getMessages()) {
    		String content = message.getMimeMessage().getContent().toString();
    		content = content.replaceAll("[\n\r]", "");
    		if(!content.matches(".*<title>.*Account activated.*</title>.*"))
    			continue;
    		found = true;
    		// Check the envelope
    		assertEquals(user.getEmail(), message.getEnvelopeReceiver());
    		MimeMessage msg = message.getMimeMessage();
    		assertEquals(config.getEmailAlias(EmailAlias.OUTBOUND), message.getEnvelopeSender());
    		logger.info(msg.getContent());
    	}
    	assertTrue("Did not find verification email", found);
    	wiser.getMessages().clear();
    	
    	
    }
    
    @SuppressWarnings("nls")
    @Test
    public void testEmailVerifiedEvent() throws Exception {
    	
        
    	Tenant tenant = createTestTenant(accountTypeDAO.getDefaultSelfRegistrationAccountType());
		User user = createTestUserInTenant(tenant);
		user.setEmailVerified(true);
		user.setEnabled(true);
		tenantService.setOwner(tenant, user);
		userDAO.refresh(user);
    	
    	// Submit Email verified event
    	EmailVerified emailVerified = new EmailVerified(user.getId());
    	consumer.receive(emailVerified);
    	// An email-verified event for a verified, enabled owner is expected to produce exactly one
    	// mail.
    	assertEquals( 1L, wiser.getMessages().size());
    	wiser.getMessages().clear();    	
    	
    }
    @SuppressWarnings("nls")
    @Test
    public void testWelcomeEmail() throws Exception {
    	
        
    	Tenant tenant = createTestTenant(accountTypeDAO.getDefaultSelfRegistrationAccountType());
		User user = createTestUserInTenant(tenant);
		user.setEmailVerified(true);
		user.setEnabled(true);
		tenantService.setOwner(tenant, user);
		userDAO.refresh(user);
		
    	// Submit Email verified event
    	EmailVerified emailVerified = new EmailVerified(user.getId());
    	// Same setup and event as the test above; here the mail is found by its Welcome title and
    	// must go from the outbound alias to the owner.
    	consumer.receive(emailVerified);

    	// Verify it was delivered
    	boolean found = false;
    	for (WiserMessage message : wiser.getMessages()) {
    		String content = message.getMimeMessage().getContent().toString();
    		content = content.replaceAll("[\n\r]", "");
    		if(!content.matches(".*<title>.*Welcome.*</title>.*"))
    			continue;
    		found = true;
    		// Check the envelope
    		assertEquals(user.getEmail(), message.getEnvelopeReceiver());
    		MimeMessage msg = message.getMimeMessage();
    		assertEquals(config.getEmailAlias(EmailAlias.OUTBOUND), message.getEnvelopeSender());
    		logger.info(msg.getContent());
    	}
    	assertTrue("Did not find verification email", found);
    	wiser.getMessages().clear();
    }
    
    @SuppressWarnings("nls")
    @Test
    public void testReceiveTriggerTransaction() throws NoSuchBusinessTransactionException, ConnectorManagementServiceException {

        
        Tenant tenant = createTestTenant(accountTypeDAO.getAccountTypeByName("Corporate"));
        User user = createTestUserInTenant(tenant);
        tenantService.setOwner(tenant, user);
        
        // create a new trigger transaction - TenantState Change and persist
        Long triggerId = businessTransactionService.save(new TenantStateChangeTransaction(tenant, tenant.getState(), Tenant.State.ACTIVE)).getId();
        consumer.receive(new TriggerTransaction(triggerId));
        TenantStateChangeTransaction asct = (TenantStateChangeTransaction) businessTransactionService.locate(triggerId);
        assertNotNull(asct);
        assertNotNull(asct.getId());
        assertEquals(tenant.getState(), asct.getTenantInitialState());
        assertEquals(Tenant.State.ACTIVE, asct.getTenantTargetState());
        assertNotNull(asct.getWorkflowId());      

        //create a new trigger transaction - PaymentInfoChange
        triggerId = businessTransactionService.save(new PaymentInfoChangeTransaction(tenant,"PAYMENT INFO UPDATE")).getId();
        consumer.receive(new TriggerTransaction(triggerId));
        PaymentInfoChangeTransaction pict = (PaymentInfoChangeTransaction) businessTransactionService.locate(triggerId);
        assertNotNull(pict);
        assertNotNull(pict.getId());
        assertEquals("PAYMENT INFO UPDATE", pict.getPaymentInfo());

        // initial Payment info for the tenant
        assertEquals(tenant.getTenantExtraInformation().getPaymentInfo(), pict.getPaymentInfoInitial());
      
        assertNotNull("workflow is expected", pict.getWorkflowId());
        
        // create a new trigger transaction - TenantAccountTypeConversion
        // relies on seed data and a hardcoded tenant id
        tenant = tenantDAO.find("5");
        // Precondition: the seed tenant starts as RETAIL, so converting it to Corporate is a real
        // change, and the transaction's initial account type must still equal the tenant's current
        // type.
        assertEquals(accountTypeDAO.getAccountTypeByName("RETAIL"), tenant.getAccountType());
        triggerId = businessTransactionService.save(new TenantAccountTypeConversionTransaction(tenant, accountTypeDAO
                .getAccountTypeByName("Corporate"), "PAYMENT INFO UPDATE")).getId();
        consumer.receive(new TriggerTransaction(triggerId));
        TenantAccountTypeConversionTransaction tatcTransaction = (TenantAccountTypeConversionTransaction) businessTransactionService
                .locate(triggerId);
        assertNotNull(tatcTransaction);
        assertNotNull(tatcTransaction.getId());
        assertEquals("PAYMENT INFO UPDATE", tatcTransaction.getPaymentInfo());
        logger.error(tenant.getAccountType().getName());
        logger.error(tatcTransaction.getAccountTypeInitial().getName());
        assertEquals(tenant.getAccountType(), tatcTransaction.getAccountTypeInitial());
        assertNotNull("workflow is expected", tatcTransaction.getWorkflowId());
        assertEquals(accountTypeDAO.getAccountTypeByName("Corporate"), tatcTransaction.getAccountType());
        
    }

    @SuppressWarnings("nls")
    @Test
    public void testReceiveProvisionResourceFailed() throws IOException, MessagingException{
    	// With the update flag false, exactly one mail is expected; its body names a provisioning
    	// failure and it goes to the email of the subscription's user.
    	ProvisionResourceFailedEvent event = new ProvisionResourceFailedEvent(1730l,false);

    	consumer.receive(event);

    	List<WiserMessage> messages = wiser.getMessages();
    	assertNotNull(messages);
    	assertEquals(1, messages.size());
    	assertTrue(StringUtils.contains(messages.get(0).getMimeMessage().getContent().toString(), "Provision Resource Failed"));

    	Subscription subscription = subscriptionService.locateSubscriptionById(1730l);
    	assertEquals(subscription.getUser().getEmail(), messages.get(0).getEnvelopeReceiver());
    }

    @SuppressWarnings("nls")
    @Test
    public void testReceiveProvisionResourceFailedWithUpdateTrue() throws IOException, MessagingException{
    	// Setting the update flag to true switches the mail text to Update Resource Failed; the
    	// recipient is still the subscription's user.
    	ProvisionResourceFailedEvent event = new ProvisionResourceFailedEvent(1730l,true);

    	consumer.receive(event);

    	List<WiserMessage> messages = wiser.getMessages();
    	assertNotNull(messages);
    	assertEquals(1, messages.size());
    	assertTrue(StringUtils.contains(messages.get(0).getMimeMessage().getContent().toString(), "Update Resource Failed"));

    	Subscription subscription = subscriptionService.locateSubscriptionById(1730l);
    	assertEquals(subscription.getUser().getEmail(), messages.get(0).getEnvelopeReceiver());
    }
    
    @Test
	public void testReceiveAccountConverted() throws IOException, MessagingException {
    	Tenant tenant = getDefaultTenant();
    	// Converting the default tenant to the default registration account type produces two
    	// mails. The test relies on the first one being the Account Conversion mail to the tenant
    	// owner.
    	AccountConverted accountConverted = new AccountConverted(tenant.getUuid(), accountTypeDAO.getDefaultRegistrationAccountType().getName());
    		
    	consumer.receive(accountConverted);
    	
    	
        assertNotNull(wiser.getMessages());
        assertEquals(2, wiser.getMessages().size());
        
        assertEquals(tenant.getOwner().getEmail(), wiser.getMessages().get(0).getEnvelopeReceiver());
        assertTrue(StringUtils.contains(wiser.getMessages().get(0).getMimeMessage().getContent().toString(), "Account Conversion"));
    }
    
    @Test
    public void testReceiveTrialSuspend() throws IOException, MessagingException {
    	TrialAccount trialAccount = new TrialAccount(getDefaultTenant());
    	TrialSuspended trialSuspended = new TrialSuspended(trialAccount.getId());
    	trialService.save(trialAccount);
    	consumer.receive(trialSuspended);
    	// Two mails are expected: the one containing Trial Expired goes to the tenant owner, and
    	// the other must go to the sales alias.
    	assertEquals(2,wiser.getMessages().size());
    	for(WiserMessage message : wiser.getMessages()){
    		if (StringUtils.contains(message.getMimeMessage().getContent().toString(), "Trial Expired")){
    			assertEquals(trialAccount.getTenant().getOwner().getEmail(), message.getEnvelopeReceiver());
    		} else {
    			assertEquals(config.getEmailAlias(EmailAlias.SALES), message.getEnvelopeReceiver());
    		}
    	}
    	
    }
    
    @Test
    public void testReceiveTrialExpiry() throws IOException, MessagingException {
    	TrialAccount trialAccount = new TrialAccount(getDefaultTenant());
    	TrialSuspended trialSuspended = new TrialSuspended(trialAccount.getId());
    	trialService.save(trialAccount);
    	consumer.receive(trialSuspended);
    	// Same event as the test above; here the first captured mail is expected to be the one
    	// addressed to the tenant owner.
    	assertEquals(2,wiser.getMessages().size());
    	assertEquals(wiser.getMessages().get(0).getMimeMessage().getContent().toString(), "Trial Expired");
    	assertEquals(trialAccount.getTenant().getOwner().getEmail(), wiser.getMessages().get(0).getEnvelopeReceiver());
    }
    
}
