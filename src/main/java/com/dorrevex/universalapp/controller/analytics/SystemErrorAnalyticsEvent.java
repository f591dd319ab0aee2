/*
 * Analytics event system_error, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class SystemErrorAnalyticsEvent extends AbstractAnalyticsEvent {

    public SystemErrorAnalyticsEvent(String error) {
        super("system_error", "error", error);
    }
}
