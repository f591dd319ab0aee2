/*
 * Analytics event battery_low, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class BatteryLowAnalyticsEvent extends AbstractAnalyticsEvent {

    public BatteryLowAnalyticsEvent(String error) {
        super("battery_low", "error", error);
    }
}
