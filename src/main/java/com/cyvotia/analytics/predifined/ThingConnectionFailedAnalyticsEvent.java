/*
 * Builds the thing_connection_failed event, passing the failure reason string unchanged as its
 * failure_reason property.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class ThingConnectionFailedAnalyticsEvent extends AbstractAnalyticsEvent {

    public ThingConnectionFailedAnalyticsEvent(String failureReason) {
        super("thing_connection_failed", "failure_reason", failureReason);
    }
}
