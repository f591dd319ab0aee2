package com.cyvotia.core.facade.impl.manage;

import com.cyvotia.authentication.AuthApi;
import com.cyvotia.authentication.AuthTokenProvider;
import com.cyvotia.core.storage.CopilotSharedPrefsImpl;
import com.cyvotia.system.AppApi;
import com.cyvotia.thing.ThingApi;
import com.cyvotia.user.UserApi;

/** Manage.CopilotConnect: the requests to the backend, by subject. */
public class CopilotConnectAccess {

    public final AuthApi Auth = new AuthApi();

    public final UserApi User = new UserApi();

    public final ThingApi Thing = new ThingApi();

    public final AppApi App = new AppApi();

    private final AuthTokenProvider mAuthTokenProvider;

    CopilotConnectAccess(CopilotSharedPrefsImpl storage) {
        mAuthTokenProvider = new AuthTokenProvider(storage);
    }

    public AuthTokenProvider getAuthTokenProvider() {
        return mAuthTokenProvider;
    }
}
