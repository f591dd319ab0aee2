/*
 * Builds the logged_out event, whose own property map is empty.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class LoggedOutAnalyticsEvent extends AbstractAnalyticsEvent {

    public LoggedOutAnalyticsEvent() {
        super("logged_out");
    }
}
