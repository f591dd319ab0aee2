package com.cyvotia.user;

import com.cyvotia.core.network.RequestBuilder;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;
import com.cyvotia.authentication.model.enums.ResetPasswordError;

/** Manage.CopilotConnect.User: the signed-in user and password reset. */
public class UserApi {

    public RequestBuilder<UserMeModel, FetchMeError> fetchMe() {
        return new RequestBuilder<>(FetchMeError.ConnectivityError);
    }

    public RequestBuilder<Void, ResetPasswordError> resetPassword(String email) {
        return new RequestBuilder<>(ResetPasswordError.ConnectivityError);
    }
}
