/*
 * Builds the tap_menu_item event, storing menuItem under menu_item and screenName under
 * screen_name, in that order.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapMenuItemAnalyticsEvent extends AbstractAnalyticsEvent {

    public TapMenuItemAnalyticsEvent(String menuItem, String screenName) {
        super("tap_menu_item", "menu_item", menuItem, "screen_name", screenName);
    }
}
