package com.dorrevex.universalapp.controller.application;

import android.app.Application;
import android.content.Context;

/**
 * The application class; keeps the process-wide context for helpers that have no other context.
 */
public class PolaroidApplication extends Application {

    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }

    public static Context getContext() {
        return applicationContext;
    }
}
