package com.cyvotia.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: a snake_case name and its properties, handed by ReportAccess to every
 * EventLogProvider and to the in-app listener.
 */
public abstract class AbstractAnalyticsEvent {

    private final String mEventName;
    private final Map<String, String> mEventProperties;

    protected AbstractAnalyticsEvent(String eventName, Map<String, String> eventProperties) {
        mEventName = eventName;
        mEventProperties = eventProperties;
    }

    /** Properties given as key, value, key, value... */
    protected AbstractAnalyticsEvent(String eventName, String... keysAndValues) {
        this(eventName, new LinkedHashMap<String, String>());
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            mEventProperties.put(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    public String getEventName() {
        return mEventName;
    }

    public Map<String, String> getEventProperties() {
        return mEventProperties;
    }
}
