/*
 * Analytics event tap_forgot_password, built with its name only and no parameters.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapForgotPasswordEvent extends AbstractAnalyticsEvent {

    public TapForgotPasswordEvent() {
        super("tap_forgot_password");
    }
}
