/*
 * Analytics event tap_print_preview, built with its name only and no parameters.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapPrintPreviewEvent extends AbstractAnalyticsEvent {

    public TapPrintPreviewEvent() {
        super("tap_print_preview");
    }
}
