/*
 * Creates the authentication request builders and owns the session start and end steps they share.
 * Anonymous signup and silent login both hand their answer to startSession, which writes the
 * session to storage and then tells the listener. Logout clears storage in its whenDone step
 * instead of in a response handler, so the clearing happens on failure as well.
 */
package com.cyvotia.authentication;

import android.content.Context;

import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.authentication.model.enums.LogoutError;
import com.cyvotia.core.network.NetworkClient;
import com.cyvotia.core.network.RequestBuilder;
import com.cyvotia.core.storage.CopilotSharedPrefsImpl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Manage.CopilotConnect.Auth: sign-up, login and logout requests. A session answer
 * ({"userId", "accessToken", "refreshToken"}) is stored and starts the logged-in session; logout
 * ends it here even when the backend cannot be told.
 */
public class AuthApi {

    private final Context mContext;
    private final NetworkClient mClient;
    private final CopilotSharedPrefsImpl mStorage;
    private final SessionLifeTimeListener mSessionLifeTimeListener;

    public AuthApi(Context context, NetworkClient client, CopilotSharedPrefsImpl storage,
                   SessionLifeTimeListener sessionLifeTimeListener) {
        mContext = context;
        mClient = client;
        mStorage = storage;
        mSessionLifeTimeListener = sessionLifeTimeListener;
    }

    public SignupRequestBuilder signup() {
        return new SignupRequestBuilder(mContext, mClient, this);
    }

    public LoginRequestBuilder login() {
        return new LoginRequestBuilder(mClient, mStorage, this);
    }

    public RequestBuilder<Void, LogoutError> logout() {
        // The handler ignores the answer and returns null. Storage is cleared before
        // onLoggedInSessionEnded, so the bearer interceptor then finds no access token for later
        // requests.
        return new RequestBuilder<Void, LogoutError>(mClient, "POST", "auth/logout", null,
                json -> null, LogoutError.ConnectivityError).whenDone(() -> {
            mStorage.saveSession(null, null, null);
            mSessionLifeTimeListener.onLoggedInSessionEnded();
        });
    }

    /**
     * This is package-private so the builders can pass it as a method-reference handler. If a key
     * is missing, get returns null and getAsString throws. Executable turns that into
     * GeneralError, and nothing is saved.
     */
    Void startSession(JsonElement json) {
        JsonObject session = json.getAsJsonObject();
        String userId = session.get("userId").getAsString();
        mStorage.saveSession(userId, session.get("accessToken").getAsString(),
                session.get("refreshToken").getAsString());
        // This is called only after saveSession, so a listener that reads storage sees the new
        // tokens.
        mSessionLifeTimeListener.onLoggedInSessionStarted(userId);
        return null;
    }
}
