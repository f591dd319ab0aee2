/*
 * Analytics event printer_is_busy, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class PrinterIsBusyAnalyticsEvent extends AbstractAnalyticsEvent {

    public PrinterIsBusyAnalyticsEvent(String error) {
        super("printer_is_busy", "error", error);
    }
}
