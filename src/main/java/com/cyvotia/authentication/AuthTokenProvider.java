package com.cyvotia.authentication;

import com.cyvotia.core.storage.CopilotSharedPrefsImpl;

/** Answers from the stored session, without a network call. */
public class AuthTokenProvider {

    private final CopilotSharedPrefsImpl mStorage;

    public AuthTokenProvider(CopilotSharedPrefsImpl storage) {
        mStorage = storage;
    }

    public boolean canLoginSilently() {
        return mStorage.getRefreshToken() != null;
    }

    /** Null when no session is stored. */
    public String getAccessToken() {
        return mStorage.getAccessToken();
    }
}
