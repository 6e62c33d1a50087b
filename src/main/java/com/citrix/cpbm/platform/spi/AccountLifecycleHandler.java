/*
 * Callback contract receiving a tenant and a string property map on registration.
 */
package com.citrix.cpbm.platform.spi;

import java.util.Map;

import com.vmops.model.Tenant;

public interface AccountLifecycleHandler {

    void register(Tenant tenant, Map<String, String> properties);
}
