package com.cyvotia.authentication;

import com.cyvotia.authentication.model.enums.LoginSilentlyError;
import com.cyvotia.core.network.RequestBuilder;

public class LoginRequestBuilder {

    /** Login with the stored session (token refresh). */
    public RequestBuilder<Void, LoginSilentlyError> silently() {
        return new RequestBuilder<>(LoginSilentlyError.ConnectivityError);
    }
}
