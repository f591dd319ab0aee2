package com.cyvotia.core;

import android.content.Context;

public class FlavorInitialization {

    /** The "no_init" flavor (BuildConfig.FLAVOR) has nothing to initialize. */
    public static void flavorInitialization(Context context) {
    }
}
