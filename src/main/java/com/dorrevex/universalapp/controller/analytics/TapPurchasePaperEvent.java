/*
 * Analytics event tap_purchase_paper, built with its name only and no parameters.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapPurchasePaperEvent extends AbstractAnalyticsEvent {

    public TapPurchasePaperEvent() {
        super("tap_purchase_paper");
    }
}
