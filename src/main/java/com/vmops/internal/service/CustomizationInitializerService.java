/*
 * Contract for a component with one initialize step that takes no arguments and returns nothing.
 */
package com.vmops.internal.service;

public interface CustomizationInitializerService {

    void initialize();
}
