/*
 * Logs one system event naming the navigation commands that the host app's handler supports.
 */
package com.cyvotia.inapp.appNavigation

import com.cyvotia.core.facade.interfaces.ReportAccess
import com.cyvotia.inapp.events.CopilotSystemEvent

internal class AppNavigationReporter(
    private val reportAccess: ReportAccess,
    private val appNavigationHandler: AppNavigationHandler?
) {

    /** With no handler an empty list is reported. */
    fun reportSupportedActions() {
        val commands = appNavigationHandler?.getSupportedAppNavigationCommands().orEmpty()
        // Commands are joined with commas: ["home", "cart"] gives actions "home,cart".
        reportAccess.logEvent(
            CopilotSystemEvent("app_navigation_supported_actions", mapOf("actions" to commands.joinToString(",")))
        )
    }
}
