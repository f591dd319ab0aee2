/*
 * Builds the thing_discovered event, reporting the physical id under the same thing_id key that
 * the other thing events use.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class ThingDiscoveredAnalyticsEvent extends AbstractAnalyticsEvent {

    public ThingDiscoveredAnalyticsEvent(String physicalId) {
        super("thing_discovered", "thing_id", physicalId);
    }
}
