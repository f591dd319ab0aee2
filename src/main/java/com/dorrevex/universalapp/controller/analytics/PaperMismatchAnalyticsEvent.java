/*
 * Analytics event paper_mismatch, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class PaperMismatchAnalyticsEvent extends AbstractAnalyticsEvent {

    public PaperMismatchAnalyticsEvent(String error) {
        super("paper_mismatch", "error", error);
    }
}
