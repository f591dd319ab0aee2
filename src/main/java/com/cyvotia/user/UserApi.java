/*
 * Prepares the user requests. Each returns a RequestBuilder that sends nothing until it is
 * executed.
 */
package com.cyvotia.user;

import com.cyvotia.core.network.NetworkClient;
import com.cyvotia.core.network.RequestBuilder;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;
import com.cyvotia.authentication.model.enums.ResetPasswordError;

import java.util.Collections;

/** Manage.CopilotConnect.User: the signed-in user and password reset. */
public class UserApi {

    private final NetworkClient mClient;

    public UserApi(NetworkClient client) {
        mClient = client;
    }

    public RequestBuilder<UserMeModel, FetchMeError> fetchMe() {
        // GET users/me, with the answer read into UserMeModel.
        return new RequestBuilder<>(mClient, "GET", "users/me", null,
                mClient.as(UserMeModel.class), FetchMeError.ConnectivityError);
    }

    public RequestBuilder<Void, ResetPasswordError> resetPassword(String email) {
        // The body is {"email": email}. The mapper json -> null ignores the answer, so success
        // gives a null Void.
        return new RequestBuilder<>(mClient, "POST", "users/reset-password",
                Collections.singletonMap("email", email), json -> null, ResetPasswordError.ConnectivityError);
    }
}
