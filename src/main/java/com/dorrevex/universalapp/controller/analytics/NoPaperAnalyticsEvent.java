/*
 * Analytics event no_paper, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class NoPaperAnalyticsEvent extends AbstractAnalyticsEvent {

    public NoPaperAnalyticsEvent(String error) {
        super("no_paper", "error", error);
    }
}
