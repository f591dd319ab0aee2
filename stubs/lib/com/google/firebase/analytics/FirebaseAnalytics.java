// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which no registry here serves: logs each event and keeps the last ones for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final int MAX_EVENTS = 100;
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** The last events logged (name, parameters), oldest first. */
    public static final List<Pair<String, Bundle>> LAST_EVENTS = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, name + " " + params);
        synchronized (LAST_EVENTS) {
            if (LAST_EVENTS.size() == MAX_EVENTS) {
                LAST_EVENTS.remove(0);
            }
            LAST_EVENTS.add(new Pair<>(name, params));
        }
    }
}
