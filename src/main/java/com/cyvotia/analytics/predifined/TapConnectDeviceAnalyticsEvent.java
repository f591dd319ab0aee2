/*
 * Builds the tap_connect_device event. No key-value pairs are passed, so it has no properties.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapConnectDeviceAnalyticsEvent extends AbstractAnalyticsEvent {

    public TapConnectDeviceAnalyticsEvent() {
        super("tap_connect_device");
    }
}
