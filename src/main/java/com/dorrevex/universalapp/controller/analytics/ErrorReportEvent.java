/*
 * Analytics event error_report with two parameters: the error under error, the screen under
 * screen_name.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class ErrorReportEvent extends AbstractAnalyticsEvent {

    public ErrorReportEvent(String error, String screenName) {
        super("error_report", "error", error, "screen_name", screenName);
    }
}
