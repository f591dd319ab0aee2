/*
 * Builds the onboarding_ended event with flow_id and screen_name properties, kept in that
 * insertion order.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class OnBoardingEndedAnalyticsEvent extends AbstractAnalyticsEvent {

    public OnBoardingEndedAnalyticsEvent(String flowId, String screenName) {
        super("onboarding_ended", "flow_id", flowId, "screen_name", screenName);
    }
}
