package com.cyvotia.system;

import com.cyvotia.core.network.RequestBuilder;
import com.cyvotia.system.model.AppVersionStatusModel;
import com.cyvotia.system.model.enums.CheckAppVersionStatusError;

/** Manage.CopilotConnect.App: whether this app version is still supported. */
public class AppApi {

    public RequestBuilder<AppVersionStatusModel, CheckAppVersionStatusError> checkAppVersionStatus() {
        return new RequestBuilder<>(CheckAppVersionStatusError.ConnectivityError);
    }
}
