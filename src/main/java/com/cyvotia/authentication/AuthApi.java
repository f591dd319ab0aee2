package com.cyvotia.authentication;

import com.cyvotia.authentication.model.enums.LogoutError;
import com.cyvotia.core.network.RequestBuilder;

/** Manage.CopilotConnect.Auth: sign-up, login and logout requests. */
public class AuthApi {

    public SignupRequestBuilder signup() {
        return new SignupRequestBuilder();
    }

    public LoginRequestBuilder login() {
        return new LoginRequestBuilder();
    }

    public RequestBuilder<Void, LogoutError> logout() {
        return new RequestBuilder<>(LogoutError.ConnectivityError);
    }
}
