/*
 * Analytics event tap_print with three text parameters: is_portrait and is_check as true or false,
 * print_count in decimal.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapPrintEvent extends AbstractAnalyticsEvent {

    public TapPrintEvent(boolean isPortrait, int printCount, boolean isCheck) {
        super("tap_print", "is_portrait", String.valueOf(isPortrait), "print_count", String.valueOf(printCount), "is_check", String.valueOf(isCheck));
    }
}
