package com.dorrevex.universalapp.controller.util.handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Posts work to the main thread for an activity; the work is dropped once the activity is gone
 * or finishing.
 */
public class UiHandlerWrapper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WeakReference<Activity> activityRef;

    public UiHandlerWrapper(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    runnable.run();
                }
            }
        });
    }
}
