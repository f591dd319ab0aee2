/*
 * Analytics event battery_level; the integer level goes as its decimal string under key
 * battery_level.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class BatteryLevelEvent extends AbstractAnalyticsEvent {

    public BatteryLevelEvent(int batteryLevel) {
        super("battery_level", "battery_level", String.valueOf(batteryLevel));
    }
}
