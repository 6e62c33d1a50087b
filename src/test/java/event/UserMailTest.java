/*
 * Passes four kinds of user event straight to the consumer's receive method, one at a time. After
 * each event the test checks that the inbox holds exactly one message, addressed to the test
 * user's email. Clearing the inbox between checks makes each count cover only the latest event.
 */
package event;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.vmops.admin.event.listeners.EventListenerJmsConsumer;
import com.vmops.event.PasswordResetRequest;
import com.vmops.event.PaymentReceived;
import com.vmops.event.UserCreation;
import com.vmops.event.VerifyEmailRequest;
import com.vmops.model.User;

import common.ServiceTestsBase;

// JmsConsumerTest checks these events' mails only for what arrives; here each must send one, to its user.
public class UserMailTest extends ServiceTestsBase {

    @Autowired
    private EventListenerJmsConsumer consumer;

    @Before
    public void init() {
        // Empties the shared inbox, so mail left from earlier tests does not count.
        setupMail();
    }

    @Test
    public void testEachUserEventMailsItsUserOnce() {
        User user = createTestUserInTenant(getDefaultTenant());
        consumer.receive(new PasswordResetRequest(user.getUsername()));
        assertOneMailTo(user);
        consumer.receive(new UserCreation(user.getUsername()));
        assertOneMailTo(user);
        consumer.receive(new VerifyEmailRequest(user.getUsername()));
        assertOneMailTo(user);
        consumer.receive(new PaymentReceived(user.getUsername(), "$", BigDecimal.ONE));
        assertOneMailTo(user);
        // An unknown user name is dropped without a mail.
        consumer.receive(new PasswordResetRequest("nobody"));
        // An absolute count is enough here only because the previous helper call emptied the
        // inbox.
        assertEquals(0, wiser.getMessages().size());
    }

    private void assertOneMailTo(User user) {
        assertEquals(1, wiser.getMessages().size());
        // Compares the SMTP envelope recipient, not the header address.
        assertEquals(user.getEmail(), wiser.getMessages().get(0).getEnvelopeReceiver());
        wiser.getMessages().clear();
    }
}
