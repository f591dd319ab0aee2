package com.cyvotia.inapp

import com.cyvotia.inapp.appNavigation.AppNavigationHandler

/** Calls Copilot makes on the in-app block that the host app does not see. */
interface InappManagerPrivateApi {
    fun registerAppNavigationHandler(appNavigationHandler: AppNavigationHandler?)

    fun onLoggedInSessionStarted(userId: String?)

    fun onLoggedInSessionEnded()
}
