/*
 * Analytics event high_temp, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class HighTempAnalyticsEvent extends AbstractAnalyticsEvent {

    public HighTempAnalyticsEvent(String error) {
        super("high_temp", "error", error);
    }
}
