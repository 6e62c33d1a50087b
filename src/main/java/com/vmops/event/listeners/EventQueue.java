/*
 * Declares a class with no fields or methods.
 */
package com.vmops.event.listeners;

public class EventQueue {
}
