/*
 * Contract for a service instance configuration exposing its instance UUID string.
 */
package com.citrix.cpbm.platform.admin.service.utils;

public interface ServiceInstanceConfiguration {

    String getInstanceUUID();
}
