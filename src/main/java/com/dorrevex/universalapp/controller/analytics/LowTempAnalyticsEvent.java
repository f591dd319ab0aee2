/*
 * Analytics event low_temp, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class LowTempAnalyticsEvent extends AbstractAnalyticsEvent {

    public LowTempAnalyticsEvent(String error) {
        super("low_temp", "error", error);
    }
}
