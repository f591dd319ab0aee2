/*
 * Builds the firmware_upgrade_completed event, whose status property is the constant's name,
 * Success or Failure. A null status throws NullPointerException.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class FirmwareUpgradeCompletedAnalyticsEvent extends AbstractAnalyticsEvent {

    public enum FirmwareUpgradeCompletedStatus {
        Success,
        Failure
    }

    public FirmwareUpgradeCompletedAnalyticsEvent(FirmwareUpgradeCompletedStatus status) {
        super("firmware_upgrade_completed", "status", status.name());
    }
}
