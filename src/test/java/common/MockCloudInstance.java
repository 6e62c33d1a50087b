/*
 * Each instance creates its four mocks once, in field initializers, and its getters always return
 * those same objects. Expectations recorded through a getter therefore apply to the object handed
 * to the code under test. createMock makes default mocks, which reject unexpected calls, ignore
 * call order, and must be replayed before use.
 */
package common;

import org.easymock.EasyMock;

import com.citrix.cpbm.platform.admin.service.utils.ServiceInstanceConfiguration;
import com.citrix.cpbm.platform.spi.AccountLifecycleHandler;
import com.citrix.cpbm.platform.spi.CloudConnector;
import com.citrix.cpbm.platform.spi.UserLifecycleHandler;

// A cloud service instance whose connector parts are EasyMock mocks, ready to record expectations.
public class MockCloudInstance {

    private final AccountLifecycleHandler accountLifecycleHandler = EasyMock.createMock(AccountLifecycleHandler.class);

    private final CloudConnector cloudConnector = EasyMock.createMock(CloudConnector.class);

    private final UserLifecycleHandler userLifecycleHandler = EasyMock.createMock(UserLifecycleHandler.class);

    /**
     * Mock of ServiceInstanceConfiguration, returned by getSic.
     */
    private final ServiceInstanceConfiguration sic = EasyMock.createMock(ServiceInstanceConfiguration.class);

    public AccountLifecycleHandler getAccountLifecycleHandler() {
        return accountLifecycleHandler;
    }

    public CloudConnector getCloudConnector() {
        return cloudConnector;
    }

    public UserLifecycleHandler getUserLifecycleHandler() {
        return userLifecycleHandler;
    }

    public ServiceInstanceConfiguration getSic() {
        return sic;
    }
}
