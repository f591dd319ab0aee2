/*
 * Builds the login request. silently() posts the stored refresh token to auth/refresh and lets
 * AuthApi.startSession store the returned session and announce it.
 */
package com.cyvotia.authentication;

import com.cyvotia.authentication.model.enums.LoginSilentlyError;
import com.cyvotia.core.network.NetworkClient;
import com.cyvotia.core.network.RequestBuilder;
import com.cyvotia.core.storage.CopilotSharedPrefsImpl;

import java.util.Collections;

public class LoginRequestBuilder {

    private final NetworkClient mClient;
    private final CopilotSharedPrefsImpl mStorage;
    private final AuthApi mAuthApi;

    LoginRequestBuilder(NetworkClient client, CopilotSharedPrefsImpl storage, AuthApi authApi) {
        mClient = client;
        mStorage = storage;
        mAuthApi = authApi;
    }

    /** Login with the stored session: its refresh token buys a new session. */
    public RequestBuilder<Void, LoginSilentlyError> silently() {
        // The refresh token is read once, when silently() is called, not when the request runs.
        // AuthTokenProvider.canLoginSilently reports whether one is stored.
        return new RequestBuilder<>(mClient, "POST", "auth/refresh",
                Collections.singletonMap("refreshToken", mStorage.getRefreshToken()),
                mAuthApi::startSession, LoginSilentlyError.ConnectivityError);
    }
}
