/*
 * Analytics event battery_fault, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class BatteryFaultAnalyticsEvent extends AbstractAnalyticsEvent {

    public BatteryFaultAnalyticsEvent(String error) {
        super("battery_fault", "error", error);
    }
}
