/*
 * Wires up the backend API objects. One AuthTokenProvider over the shared storage is registered in
 * the container, and one NetworkClient is shared by the auth, user, thing and app APIs.
 */
package com.cyvotia.core.facade.impl.manage;

import android.content.Context;

import com.cyvotia.authentication.AuthApi;
import com.cyvotia.authentication.AuthTokenProvider;
import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.network.NetworkClient;
import com.cyvotia.core.storage.CopilotSharedPrefsImpl;
import com.cyvotia.system.AppApi;
import com.cyvotia.thing.ThingApi;
import com.cyvotia.user.UserApi;

/** Manage.CopilotConnect: the requests to the backend, by subject. */
public class CopilotConnectAccess {

    public final AuthApi Auth;

    public final UserApi User;

    public final ThingApi Thing;

    public final AppApi App;

    private final AuthTokenProvider mAuthTokenProvider;

    /**
     * Package-private, so it is built from inside this package, as ManageAccess does.
     */
    CopilotConnectAccess(Context context, String baseUrl, CopilotSharedPrefsImpl storage,
                         TokenProviderContainer tokenProviderContainer,
                         SessionLifeTimeListener sessionLifeTimeListener) {
        mAuthTokenProvider = new AuthTokenProvider(storage);
        // The provider is registered before any request can run, so the bearer interceptor, which
        // reads the container on each request, finds it there.
        tokenProviderContainer.setAuthTokenProvider(mAuthTokenProvider);
        NetworkClient client = new NetworkClient(baseUrl, tokenProviderContainer);
        Auth = new AuthApi(context, client, storage, sessionLifeTimeListener);
        User = new UserApi(client);
        Thing = new ThingApi(client);
        App = new AppApi(client);
    }

    public AuthTokenProvider getAuthTokenProvider() {
        return mAuthTokenProvider;
    }
}
