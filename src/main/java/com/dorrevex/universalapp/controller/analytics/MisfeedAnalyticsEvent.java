/*
 * Analytics event misfeed, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class MisfeedAnalyticsEvent extends AbstractAnalyticsEvent {

    public MisfeedAnalyticsEvent(String error) {
        super("misfeed", "error", error);
    }
}
