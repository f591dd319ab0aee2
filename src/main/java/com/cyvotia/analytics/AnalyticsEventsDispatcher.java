package com.cyvotia.analytics;

import com.cyvotia.inapp.EventsLogListener;

/** Passes each reported event to the one registered listener (the in-app messages), if any. */
public class AnalyticsEventsDispatcher {

    private volatile EventsLogListener mEventsLogListener;

    public void setEventsLogListener(EventsLogListener eventsLogListener) {
        mEventsLogListener = eventsLogListener;
    }

    public void dispatchEvent(AbstractAnalyticsEvent event) {
        EventsLogListener listener = mEventsLogListener;
        if (listener != null) {
            listener.onEventLogged(event);
        }
    }
}
