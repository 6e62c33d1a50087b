/*
 * Declares a service class with no fields or methods.
 */
package com.vmops.service;

public class JobManagementService {
}
