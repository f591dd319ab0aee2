/*
 * Analytics event transfer_cancel, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TransferCancelAnalyticsEvent extends AbstractAnalyticsEvent {

    public TransferCancelAnalyticsEvent(String error) {
        super("transfer_cancel", "error", error);
    }
}
