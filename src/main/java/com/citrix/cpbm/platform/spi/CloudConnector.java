/*
 * Marker interface for cloud connectors, declaring no methods.
 */
package com.citrix.cpbm.platform.spi;

public interface CloudConnector {
}
