package com.dorrevex.universalapp.controller.analytics;

import android.content.Context;
import android.os.Bundle;

import com.cyvotia.analytics.EventLogProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/** Sends each analytics event to Firebase Analytics as its name and a Bundle of its parameters. */
public class FirebaseAnalyticsEventLogProvider implements EventLogProvider {

    // The application context, so the provider kept by the Copilot singleton holds no activity.
    private final Context mContext;

    public FirebaseAnalyticsEventLogProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        FirebaseAnalytics.getInstance(mContext).logEvent(eventName, bundle);
    }
}
