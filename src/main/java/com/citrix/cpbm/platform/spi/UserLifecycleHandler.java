/*
 * Callback contract invoked with a user to register.
 */
package com.citrix.cpbm.platform.spi;

import com.vmops.model.User;

public interface UserLifecycleHandler {

    void register(User user);
}
