/*
 * Reads portal settings from the given Properties by fixed key names.
 */
package com.vmops.portal.config;

import java.util.Properties;

public class Configuration {

    private final Properties properties;

    public Configuration(Properties properties) {
        this.properties = properties;
    }

    public String getEmailAlias(EmailAlias alias) {
        // Builds the key from the constant name, for example email.alias.SALES, and yields null if
        // the key is absent.
        return properties.getProperty("email.alias." + alias.name());
    }

    public String getPublicHost() {
        return properties.getProperty("portal.public.host");
    }

    public int getPublicPort() {
        // Throws NumberFormatException when the key is missing or not an integer.
        return Integer.parseInt(properties.getProperty("portal.public.port"));
    }
}
