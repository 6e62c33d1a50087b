/*
 * Overrides three BundleContext methods so that registration and lookup share one
 * insertion-ordered map from each new reference to its service. Each registration records a single
 * class name. Lookups return matching references in registration order, or an empty array when
 * none match.
 */
package workflow.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.springframework.osgi.mock.MockBundleContext;
import org.springframework.osgi.mock.MockServiceRegistration;

// A bundle context that keeps the services registered with it and answers lookups from them.
public class MockCPBMBundleContext extends MockBundleContext {

    /**
     * Keyed by the reference created at registration; getService resolves through this same map.
     */
    private final Map<ServiceReference, Object> services = new LinkedHashMap<ServiceReference, Object>();

    @Override
    @SuppressWarnings("rawtypes")
    public ServiceRegistration registerService(String clazz, Object service, Dictionary properties) {
        // Only clazz goes into the name array, so the service is found under that one name alone.
        ServiceRegistration registration = new MockServiceRegistration(new String[] { clazz }, properties);
        services.put(registration.getReference(), service);
        return registration;
    }

    // Answers by class name; the filter is not read.
    @Override
    public ServiceReference[] getServiceReferences(String clazz, String filter) {
        List<ServiceReference> found = new ArrayList<ServiceReference>();
        for (ServiceReference reference : services.keySet()) {
            // The cast relies on the reference keeping its class names under OBJECTCLASS as a
            // String[].
            if (Arrays.asList((String[]) reference.getProperty(Constants.OBJECTCLASS)).contains(clazz)) {
                found.add(reference);
            }
        }
        return found.toArray(new ServiceReference[found.size()]);
    }

    @Override
    public Object getService(ServiceReference reference) {
        // A reference this context did not register yields null.
        return services.get(reference);
    }
}
