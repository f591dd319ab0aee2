/*
 * Analytics event print_count; the integer count goes as its decimal string under key print_count.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class PrintCountEvent extends AbstractAnalyticsEvent {

    public PrintCountEvent(int printCount) {
        super("print_count", "print_count", String.valueOf(printCount));
    }
}
