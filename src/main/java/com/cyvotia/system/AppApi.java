/*
 * Only prepares the version-status request. It is sent when the caller builds and executes the
 * returned RequestBuilder.
 */
package com.cyvotia.system;

import com.cyvotia.core.network.NetworkClient;
import com.cyvotia.core.network.RequestBuilder;
import com.cyvotia.system.model.AppVersionStatusModel;
import com.cyvotia.system.model.enums.CheckAppVersionStatusError;

/** Manage.CopilotConnect.App: whether this app version is still supported. */
public class AppApi {

    private final NetworkClient mClient;

    public AppApi(NetworkClient client) {
        mClient = client;
    }

    public RequestBuilder<AppVersionStatusModel, CheckAppVersionStatusError> checkAppVersionStatus() {
        // GET app/version-status with no body; the answer is read into AppVersionStatusModel
        // through the client's mapper.
        return new RequestBuilder<>(mClient, "GET", "app/version-status", null,
                mClient.as(AppVersionStatusModel.class), CheckAppVersionStatusError.ConnectivityError);
    }
}
