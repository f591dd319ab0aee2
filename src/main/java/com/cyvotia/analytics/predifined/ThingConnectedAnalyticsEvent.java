/*
 * Builds the thing_connected event. The physical id is reported under the key thing_id, not
 * physical_id, alongside screen_name.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class ThingConnectedAnalyticsEvent extends AbstractAnalyticsEvent {

    public ThingConnectedAnalyticsEvent(String physicalId, String screenName) {
        super("thing_connected", "thing_id", physicalId, "screen_name", screenName);
    }
}
