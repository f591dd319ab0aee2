package com.cyvotia.analytics;

import java.util.Map;

/** An analytics back end; gets every reported event with the general parameters merged in. */
public interface EventLogProvider {
    void logEvent(String eventName, Map<String, String> params);
}
