/*
 * Analytics event print_failed with two parameters: the reason under reason, the printer under
 * device_address.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class PrintFailedEvent extends AbstractAnalyticsEvent {

    public PrintFailedEvent(String reason, String deviceAddress) {
        super("print_failed", "reason", reason, "device_address", deviceAddress);
    }
}
