/*
 * Stores the session as three string keys in a private SharedPreferences file. saveSession writes
 * all three, and each getter reads one back, returning null when that key is absent.
 */
package com.cyvotia.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the signed-in session (user id and tokens) in the SDK's own SharedPreferences. */
public class CopilotSharedPrefsImpl {

    private static final String PREFS_NAME = "copilot_session";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private final SharedPreferences mPrefs;

    public CopilotSharedPrefsImpl(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Null values remove the session. */
    public void saveSession(String userId, String accessToken, String refreshToken) {
        // One editor sets all three keys together. apply updates memory at once and writes to disk
        // in the background, so a getter called right after sees the new values.
        mPrefs.edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken)
                .apply();
    }

    public String getUserId() {
        return mPrefs.getString(KEY_USER_ID, null);
    }

    public String getAccessToken() {
        return mPrefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public String getRefreshToken() {
        return mPrefs.getString(KEY_REFRESH_TOKEN, null);
    }
}
