/*
 * The source of the base URL, the application id and the GDPR compliance flag.
 */
package com.cyvotia.core.configuration;

public interface CopilotConfigurationProvider {
    String getBaseUrl();

    String getApplicationId();

    boolean isGdprCompliant();
}
