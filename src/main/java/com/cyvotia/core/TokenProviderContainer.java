package com.cyvotia.core;

import com.cyvotia.authentication.AuthTokenProvider;

/** One holder of token providers, shared by InAppMessages, DocumentStorage and Manage. */
public class TokenProviderContainer {

    private volatile AuthTokenProvider mAuthTokenProvider;

    /** Set by the Manage block. */
    public void setAuthTokenProvider(AuthTokenProvider authTokenProvider) {
        mAuthTokenProvider = authTokenProvider;
    }

    public AuthTokenProvider getAuthTokenProvider() {
        return mAuthTokenProvider;
    }
}
