/*
 * Turns events into mails and workflow starts. Each overloaded receive handles one event type: it
 * looks up the user, tenant, subscription or trial the event names, logs a warning and drops the
 * event when none is found, and otherwise formats a mail from the emails resource bundle and sends
 * it. The TriggerTransaction handler instead locates the business transaction and starts its
 * workflow. Links are built from the configured public host and port, and sender addresses from
 * configured aliases.
 */
package com.vmops.admin.event.listeners;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

import com.citrix.cpbm.core.workflow.event.TriggerTransaction;
import com.citrix.cpbm.core.workflow.service.BusinessTransactionService;
import com.citrix.cpbm.core.workflow.service.NoSuchBusinessTransactionException;
import com.citrix.cpbm.workflow.engine.WorkflowEngine;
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
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.TrialAccount;
import com.vmops.model.User;
import com.vmops.persistence.UserDAO;
import com.vmops.portal.config.Configuration;
import com.vmops.portal.config.EmailAlias;
import com.vmops.service.TenantService;
import com.vmops.service.TrialService;

public class EventListenerJmsConsumer {

    private static final Log logger = LogFactory.getLog(EventListenerJmsConsumer.class);

    /**
     * Loaded once when the class initializes; each mail needs a .subject and a .body key, and
     * getString throws for a missing key before anything is sent.
     */
    private static final ResourceBundle EMAILS = ResourceBundle.getBundle("emails");

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private TenantService tenantService;

    @Autowired
    private TrialService trialService;

    @Autowired
    private SubscriptionService subscriptionService;

    @Autowired
    private BusinessTransactionService businessTransactionService;

    @Autowired
    private WorkflowEngine workflowEngine;

    @Autowired
    private Configuration config;

    @Autowired
    private JavaMailSender mailSender;

    public void receive(UserCreation event) {
        // findUser may return null, and sendVerifyEmail then sends nothing, so an unknown username
        // only leaves the warning.
        sendVerifyEmail(findUser(event.getUsername()));
    }

    /**
     * Sends the same verification mail as a user creation does.
     */
    public void receive(VerifyEmailRequest event) {
        sendVerifyEmail(findUser(event.getUsername()));
    }

    public void receive(PasswordResetRequest event) {
        User user = findUser(event.getUsername());
        if (user != null) {
            // The same timestamp goes into the authorization value and the t parameter, so the
            // link carries the time its authorization was built with.
            long time = System.currentTimeMillis();
            send(user.getEmail(), EmailAlias.OUTBOUND, "password.reset", user.getFirstName(),
                link("reset_password?a=" + user.getAuthorization(time) + "&i=" + user.getUuid() + "&t=" + time));
        }
    }

    public void receive(TenantActivation event) {
        // An owner whose email is not yet verified gets the verification mail in place of the
        // activation mail.
        Tenant tenant = tenantService.getTenantByParam("accountId", event.getAccountId(), false);
        if (tenant == null) {
            logger.warn("No tenant with account id " + event.getAccountId() + ": activation dropped");
        } else if (!tenant.getOwner().isEmailVerified()) {
            sendVerifyEmail(tenant.getOwner());
        } else {
            send(tenant.getOwner().getEmail(), EmailAlias.OUTBOUND, "account.activated", tenant.getOwner().getFirstName(), tenant.getAccountId());
        }
    }

    public void receive(EmailVerified event) {
        // Found by id rather than by username, so this handler logs its own warning instead of
        // using findUser.
        User user = userDAO.find(event.getUserId());
        if (user == null) {
            logger.warn("No user with id " + event.getUserId() + ": event dropped");
        } else {
            send(user.getEmail(), EmailAlias.OUTBOUND, "welcome", user.getFirstName());
        }
    }

    public void receive(PaymentReceived event) {
        User user = findUser(event.getUsername());
        if (user != null) {
            send(user.getEmail(), EmailAlias.OUTBOUND, "payment.received", user.getFirstName(), event.getCurrency(),
                event.getAmount().toPlainString());
        }
    }

    public void receive(ProvisionResourceFailedEvent event) {
        Subscription subscription = subscriptionService.locateSubscriptionById(event.getSubscriptionId());
        if (subscription == null) {
            logger.warn("No subscription with id " + event.getSubscriptionId() + ": event dropped");
        } else {
            User user = subscription.getUser();
            // The update flag picks the update.failed or provision.failed mail; the id is passed
            // as a string so MessageFormat does not group its digits, e.g. 12345 stays 12345
            // rather than 12,345.
            send(user.getEmail(), EmailAlias.OUTBOUND, event.isUpdate() ? "update.failed" : "provision.failed", user.getFirstName(),
                String.valueOf(event.getSubscriptionId()));
        }
    }

    public void receive(AccountConverted event) {
        Tenant tenant = tenantService.getTenantByParam("uuid", event.getTenantUuid(), false);
        if (tenant == null) {
            logger.warn("No tenant with uuid " + event.getTenantUuid() + ": conversion dropped");
        } else {
            send(tenant.getOwner().getEmail(), EmailAlias.OUTBOUND, "account.converted", tenant.getOwner().getFirstName(),
                event.getAccountTypeName());
            // A second, internal mail goes to the configured billing alias with the account id,
            // tenant name and new type name.
            send(config.getEmailAlias(EmailAlias.BILLING_UPDATE), EmailAlias.INTERNAL, "account.converted.billing",
                tenant.getAccountId(), tenant.getName(), event.getAccountTypeName());
        }
    }

    public void receive(TrialSuspended event) {
        TrialAccount trial = trialService.locateTrialAccountById(event.getTrialId());
        if (trial == null) {
            logger.warn("No trial with id " + event.getTrialId() + ": suspension dropped");
        } else {
            Tenant tenant = trial.getTenant();
            // The trial.expired mail takes no arguments; the sales alias then gets the account id
            // and tenant name.
            send(tenant.getOwner().getEmail(), EmailAlias.OUTBOUND, "trial.expired");
            send(config.getEmailAlias(EmailAlias.SALES), EmailAlias.INTERNAL, "trial.suspended.sales", tenant.getAccountId(),
                tenant.getName());
        }
    }

    public void receive(TriggerTransaction event) throws NoSuchBusinessTransactionException {
        // locate throws when the id is unknown and that exception leaves this method, so no
        // workflow is started.
        workflowEngine.startWorkflow(businessTransactionService.locate(event.getBusinessTransactionId()));
    }

    private User findUser(String username) {
        // Logs and returns null for an unknown username; each caller checks for null before using
        // the user.
        User user = userDAO.findBy("username", username);
        if (user == null) {
            logger.warn("No user named " + username + ": event dropped");
        }
        return user;
    }

    private void sendVerifyEmail(User user) {
        if (user != null) {
            // Authorization here is built with 0 rather than a time, and the link has no t
            // parameter.
            send(user.getEmail(), EmailAlias.OUTBOUND, "verify.email", user.getFirstName(),
                link("verifyUser?a=" + user.getAuthorization(0) + "&i=" + user.getUuid()));
        }
    }

    private String link(String path) {
        int port = config.getPublicPort();
        return "http://" + config.getPublicHost() + (port == 80 || port == 443 ? "" : ":" + port) + "/portal/portal/" + path;
    }

    // Formats the subject and body of the named mail with the arguments and sends it as one html part.
    private void send(final String to, final EmailAlias from, String mail, Object... arguments) {
        // Both texts are formatted before the send, so a missing key or bad pattern fails before a
        // message is prepared; the arguments fill {0}, {1} and so on in order.
        final String subject = MessageFormat.format(EMAILS.getString(mail + ".subject"), arguments);
        final String body = MessageFormat.format(EMAILS.getString(mail + ".body"), arguments);
        // The preparator lambda captures the formatted texts and the recipient, hence the final
        // locals; the sender runs it on a new MIME message.
        mailSender.send(message -> {
            MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
            // The from alias is resolved to an address through the configuration when the message
            // is prepared.
            helper.setFrom(config.getEmailAlias(from));
            helper.setTo(to);
            helper.setSubject(subject);
            // true marks the body as HTML.
            helper.setText(body, true);
            // A 7bit body gains the line break that ends the mail data; base64 keeps it as written.
            message.setHeader("Content-Transfer-Encoding", "base64");
        });
    }
}
