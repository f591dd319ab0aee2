/*
 * Builds the signup event, which has an empty property map of its own.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class SignupAnalyticsEvent extends AbstractAnalyticsEvent {

    public SignupAnalyticsEvent() {
        super("signup");
    }
}
