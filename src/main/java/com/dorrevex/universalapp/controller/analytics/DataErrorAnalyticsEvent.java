/*
 * Analytics event data_error, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class DataErrorAnalyticsEvent extends AbstractAnalyticsEvent {

    public DataErrorAnalyticsEvent(String error) {
        super("data_error", "error", error);
    }
}
