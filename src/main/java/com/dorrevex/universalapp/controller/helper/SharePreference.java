/*
 * Thin static wrappers over one private SharedPreferences file: each put writes a single key with
 * apply, and each get reads it with a fixed default.
 */
package com.dorrevex.universalapp.controller.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in one preferences file. Unset keys read as false, 0, 0f and null.
 */
public class SharePreference {

    private static final String PREF_NAME = "SharePreference";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get sees the value straight away.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putdata(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Reading a key with a getter of another type than the one it was stored with throws
     * ClassCastException.
     */
    public static String getdata(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key) {
        return prefs(context).getFloat(key, 0f);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }
}
