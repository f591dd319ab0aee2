/*
 * Builds the firmware_upgrade_started event. No key-value arguments are passed, so its own
 * property map stays empty.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class FirmwareUpgradeStartedAnalyticsEvent extends AbstractAnalyticsEvent {

    public FirmwareUpgradeStartedAnalyticsEvent() {
        super("firmware_upgrade_started");
    }
}
