package com.cyvotia.inapp.appNavigation

/**
 * Implemented by the host app to run the navigation commands in-app messages carry. Messages with a
 * command the handler does not list are not shown.
 */
interface AppNavigationHandler {
    fun getSupportedAppNavigationCommands(): List<String>

    fun handleAppNavigation(appNavigationCommand: String)
}
