package com.cyvotia.analytics;

/** Holds the dispatcher through which reported events reach the SDK's own listeners. */
public class AnalyticsEventsManager {

    private static final AnalyticsEventsManager msInstance = new AnalyticsEventsManager();

    private final AnalyticsEventsDispatcher mAnalyticsEventsDispatcher = new AnalyticsEventsDispatcher();

    private AnalyticsEventsManager() {
    }

    public static AnalyticsEventsManager getInstance() {
        return msInstance;
    }

    public AnalyticsEventsDispatcher getAnalyticsEventsDispatcher() {
        return mAnalyticsEventsDispatcher;
    }
}
