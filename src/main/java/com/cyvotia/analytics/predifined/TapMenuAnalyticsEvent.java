/*
 * Builds the tap_menu event with a single screen_name property that holds the given screen name.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapMenuAnalyticsEvent extends AbstractAnalyticsEvent {

    public TapMenuAnalyticsEvent(String screenName) {
        super("tap_menu", "screen_name", screenName);
    }
}
