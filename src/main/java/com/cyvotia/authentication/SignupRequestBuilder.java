/*
 * Builds the anonymous signup request. Its answer goes to AuthApi.startSession, just as a silent
 * login's does.
 */
package com.cyvotia.authentication;

import android.content.Context;

import com.cyvotia.authentication.communication.requests.ExtendedDeviceDetailsRequestObject;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.network.NetworkClient;
import com.cyvotia.core.network.RequestBuilder;

public class SignupRequestBuilder {

    private final Context mContext;
    private final NetworkClient mClient;
    private final AuthApi mAuthApi;

    SignupRequestBuilder(Context context, NetworkClient client, AuthApi authApi) {
        mContext = context;
        mClient = client;
        mAuthApi = authApi;
    }

    /**
     * Returns the same builder unchanged, so calling it or not gives the same request.
     */
    public SignupRequestBuilder withNoGdprConsentRequired() {
        return this;
    }

    /** Sends this device's details (no push token) and stores the new user's session. */
    public RequestBuilder<Void, SignupAnonymouslyError> anonymously() {
        // The device details body is built here, when anonymously() is called, from the context
        // AuthApi passed in. An HTTP 400 from this request maps to InvalidParameters.
        return new RequestBuilder<>(mClient, "POST", "auth/signup/anonymous",
                new ExtendedDeviceDetailsRequestObject(mContext, null, false),
                mAuthApi::startSession, SignupAnonymouslyError.ConnectivityError);
    }
}
