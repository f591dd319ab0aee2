/*
 * Sets up the Manage block. It gives the report block a general-parameters source backed by the
 * stored user id, builds the backend APIs, and announces a session that a previous run left in
 * storage. The cast below means a ReportAccess of any other class fails with ClassCastException.
 */
package com.cyvotia.core.facade.impl.manage;

import android.content.Context;

import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.configuration.CopilotConfigurationProvider;
import com.cyvotia.core.facade.impl.report.ReportAccessImpl;
import com.cyvotia.core.facade.interfaces.ReportAccess;
import com.cyvotia.core.storage.CopilotSharedPrefsImpl;
import com.cyvotia.user.analytics.UserGeneralParamsRepository;

public class ManageAccess {

    public final CopilotConnectAccess CopilotConnect;

    public ManageAccess(Context context,
                        CopilotConfigurationProvider configurationProvider,
                        final CopilotSharedPrefsImpl storageProvider,
                        TokenProviderContainer tokenProviderContainer,
                        ReportAccess reportAccess,
                        SessionLifeTimeListener sessionLifeTimeListener) {
        // Every reported event carries the stored session's user id. Copilot always passes a
        // ReportAccessImpl.
        ((ReportAccessImpl) reportAccess).setGeneralParametersRepository(new UserGeneralParamsRepository() {
            @Override
            protected String getUserId() {
                // Reads storage when called rather than capturing a value here, so it reflects the
                // session saved at that moment.
                return storageProvider.getUserId();
            }
        });
        CopilotConnect = new CopilotConnectAccess(context, configurationProvider.getBaseUrl(), storageProvider,
                tokenProviderContainer, sessionLifeTimeListener);
        // A session stored by an earlier run is a logged-in session from the start.
        if (CopilotConnect.getAuthTokenProvider().canLoginSilently()) {
            // No request is made here, because the stored refresh token alone decides. This runs
            // after CopilotConnect is built, so the token provider is already registered.
            sessionLifeTimeListener.onLoggedInSessionStarted(storageProvider.getUserId());
        }
    }
}
