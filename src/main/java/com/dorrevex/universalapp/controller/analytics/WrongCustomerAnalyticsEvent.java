/*
 * Analytics event wrong_customer, passing the error text to its superclass under key error.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class WrongCustomerAnalyticsEvent extends AbstractAnalyticsEvent {

    public WrongCustomerAnalyticsEvent(String error) {
        super("wrong_customer", "error", error);
    }
}
