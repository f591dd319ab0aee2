/*
 * Analytics event tutorial_ended, built with its name only and no parameters.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TutorialEndedEvent extends AbstractAnalyticsEvent {

    public TutorialEndedEvent() {
        super("tutorial_ended");
    }
}
