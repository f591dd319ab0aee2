/*
 * Supplies the general analytics parameters as a new map on each call: the SDK version, the
 * subclass's user id, then any extra entries. getGeneralParameters is final, so subclasses shape
 * the result only through getUserId and getAdditionalProperties.
 */
package com.cyvotia.user.analytics;

import com.cyvotia.analytics.GeneralParametersRepository;
import com.cyvotia.core.BuildConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class UserGeneralParamsRepository implements GeneralParametersRepository {
    @Override
    public final Map<String, String> getGeneralParameters() {

        Map<String, String> generalParams = new HashMap<String, String>();

        generalParams.put(Key.COPILOT_SDK_VERSION, BuildConfig.COPILOT_SDK_VERSION);
        generalParams.put(Key.USER_ID, getUserId());
        // The extra entries are put last, so an extra entry keyed "user_id" or
        // "copilot_sdk_version" replaces the built-in value.
        generalParams.putAll(getAdditionalProperties());

        return generalParams;
    }

    abstract protected String getUserId();

    // If there are any additional parameters then override this.
    protected Map<String, String> getAdditionalProperties() {
        return new HashMap<String, String>();
    }

    private static class Key {
        private static final String COPILOT_SDK_VERSION = "copilot_sdk_version";
        private static final String USER_ID = "user_id";
    }
}
