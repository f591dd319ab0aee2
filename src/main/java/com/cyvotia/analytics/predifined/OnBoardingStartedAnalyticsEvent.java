/*
 * Builds the onboarding_started event, which carries the same flow_id and screen_name keys as the
 * onboarding_ended event.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class OnBoardingStartedAnalyticsEvent extends AbstractAnalyticsEvent {

    public OnBoardingStartedAnalyticsEvent(String flowId, String screenName) {
        super("onboarding_started", "flow_id", flowId, "screen_name", screenName);
    }
}
