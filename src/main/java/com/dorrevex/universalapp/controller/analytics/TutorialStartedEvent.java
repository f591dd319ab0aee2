/*
 * Analytics event tutorial_started, built with its name only and no parameters.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TutorialStartedEvent extends AbstractAnalyticsEvent {

    public TutorialStartedEvent() {
        super("tutorial_started");
    }
}
