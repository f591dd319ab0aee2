/*
 * Analytics event paper_jam, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class PaperJamAnalyticsEvent extends AbstractAnalyticsEvent {

    public PaperJamAnalyticsEvent(String error) {
        super("paper_jam", "error", error);
    }
}
