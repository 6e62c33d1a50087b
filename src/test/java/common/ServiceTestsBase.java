/*
 * Base class for transactional Spring tests that load applicationContext.xml, so each test's
 * database work is rolled back afterwards. It provides helpers to authenticate as user 1, fetch
 * tenant 1, and save numbered test tenants and users. A static Wiser SMTP server collects outgoing
 * mail.
 */
package common;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.AbstractTransactionalJUnit4SpringContextTests;
import org.subethamail.wiser.Wiser;

import com.vmops.event.listeners.EventQueue;
import com.vmops.model.AccountType;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.TenantDAO;
import com.vmops.persistence.UserDAO;

@ContextConfiguration(locations = { "classpath:/applicationContext.xml" })
public abstract class ServiceTestsBase extends AbstractTransactionalJUnit4SpringContextTests {

    // The whole mail body; group 1 is the one link in it.
    protected static final Pattern URL_EXTRACT_PATTERN = Pattern.compile(".*(http://[^\\s\"<]+).*", Pattern.DOTALL);

    // Receives what the portal mails, on the port the mail sender is configured with.
    protected static Wiser wiser;

    // Shared by every test in the JVM and starting at 1000, so the first number used is 1001 and
    // each later call gets a new one.
    private static final AtomicInteger SEQUENCE = new AtomicInteger(1000);

    @Autowired
    protected UserDAO userDAO;

    @Autowired
    protected TenantDAO tenantDAO;

    @Autowired
    protected AccountTypeDAO accountTypeDAO;

    @Autowired
    protected EventQueue eventListener;

    @Autowired
    private JavaMailSenderImpl mailSender;

    protected void setupMail() {
        // The static server is started only once and not stopped here, while every call empties
        // the inbox so a test sees only its own mail.
        if (wiser == null) {
            wiser = new Wiser(mailSender.getPort());
            wiser.start();
        }
        wiser.getMessages().clear();
    }

    protected void asRoot() {
        // Puts user 1 into the thread's security context with null credentials and no authorities.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(userDAO.find(1L), null, Collections.<GrantedAuthority> emptyList()));
    }

    protected Tenant getDefaultTenant() {
        return tenantDAO.find(1L);
    }

    protected Tenant createTestTenant(AccountType type) {
        int number = SEQUENCE.incrementAndGet();
        // For example, number 1002 gives the name Test Tenant 1002 and the account id TT1002.
        return tenantDAO.save(new Tenant("Test Tenant " + number, "TT" + number, type));
    }

    protected User createTestUserInTenant(Tenant tenant) {
        int number = SEQUENCE.incrementAndGet();
        return userDAO.save(new User("testuser" + number, "test", "testuser" + number + "@test.local", "password" + number, tenant));
    }

    protected MockCloudInstance getMockCloudInstance() {
        // Creates new mocks on each call, so expectations never carry over between callers.
        return new MockCloudInstance();
    }
}
