/*
 * Analytics event tap_create_collage, built with its name only and no parameters.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapCreateCollageEvent extends AbstractAnalyticsEvent {

    public TapCreateCollageEvent() {
        super("tap_create_collage");
    }
}
