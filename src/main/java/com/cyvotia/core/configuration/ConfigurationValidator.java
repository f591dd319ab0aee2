/*
 * Checks that the configuration provider supplies a base URL and an application id, and throws at
 * once otherwise.
 */
package com.cyvotia.core.configuration;

import android.text.TextUtils;

public class ConfigurationValidator {

    private final CopilotConfigurationProvider mConfigurationProvider;

    public ConfigurationValidator(CopilotConfigurationProvider configurationProvider) {
        mConfigurationProvider = configurationProvider;
    }

    /** @throws IllegalStateException when the base URL or the application id is missing. */
    public void validate() {
        // TextUtils.isEmpty treats null and an empty string alike, so absent and blank values both
        // fail. The base URL is checked first, so only its error shows when both are missing.
        if (TextUtils.isEmpty(mConfigurationProvider.getBaseUrl())) {
            throw new IllegalStateException("Copilot configuration: missing base URL (meta-data com.cyvotia.baseUrl)");
        }
        if (TextUtils.isEmpty(mConfigurationProvider.getApplicationId())) {
            throw new IllegalStateException("Copilot configuration: missing application id (meta-data com.cyvotia.applicationId)");
        }
    }
}
