/*
 * Analytics event cooling_mode, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class CoolingModeAnalyticsEvent extends AbstractAnalyticsEvent {

    public CoolingModeAnalyticsEvent(String error) {
        super("cooling_mode", "error", error);
    }
}
