/*
 * Checked exception type with no members beyond its serial version.
 */
package com.citrix.cpbm.platform.admin.service.exceptions;

public class ConnectorManagementServiceException extends Exception {

    private static final long serialVersionUID = 1L;
}
