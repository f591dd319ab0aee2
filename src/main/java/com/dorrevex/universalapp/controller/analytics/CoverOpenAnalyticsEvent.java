/*
 * Analytics event cover_open, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class CoverOpenAnalyticsEvent extends AbstractAnalyticsEvent {

    public CoverOpenAnalyticsEvent(String error) {
        super("cover_open", "error", error);
    }
}
