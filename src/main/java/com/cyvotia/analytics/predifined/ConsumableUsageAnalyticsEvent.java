/*
 * Builds the consumable_usage event from three values, stored in this order as the screen_name,
 * consumable_type and thing_id properties.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class ConsumableUsageAnalyticsEvent extends AbstractAnalyticsEvent {

    public ConsumableUsageAnalyticsEvent(String screenName, String consumableType, String thingId) {
        super("consumable_usage", "screen_name", screenName, "consumable_type", consumableType, "thing_id", thingId);
    }
}
