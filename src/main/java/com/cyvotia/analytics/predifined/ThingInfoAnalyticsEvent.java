/*
 * Builds the thing_info event from firmware, model and physical id, stored as thing_firmware,
 * thing_model and thing_id.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class ThingInfoAnalyticsEvent extends AbstractAnalyticsEvent {

    public ThingInfoAnalyticsEvent(String firmware, String model, String physicalId) {
        super("thing_info", "thing_firmware", firmware, "thing_model", model, "thing_id", physicalId);
    }
}
