/*
 * Builds the screen_load event, whose only property is screen_name, set to the given value.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class ScreenLoadAnalyticsEvent extends AbstractAnalyticsEvent {

    public ScreenLoadAnalyticsEvent(String screenName) {
        super("screen_load", "screen_name", screenName);
    }
}
