/*
 * render returns false only when the activity is already finishing. Otherwise it posts the dialog
 * build to the activity's UI thread and returns true without waiting for the dialog to appear.
 */
package com.cyvotia.inapp

import android.app.Activity
import android.app.AlertDialog
import com.cyvotia.inapp.appNavigation.AppNavigationHandler

/** Shows the message as a dialog over the foreground activity, on its UI thread. */
internal class IamRenderingManagerImpl(
    private val appNavigationHandler: AppNavigationHandler?
) : IamRenderingManager {

    override fun render(
        message: InAppMessage,
        activity: Activity,
        appEventsNotifier: AppEventsNotifier,
        reporter: InappReporter
    ): Boolean {
        if (activity.isFinishing) return false
        val model = message.model
        activity.runOnUiThread {
            // Checked again because the activity can start finishing before the posted block runs;
            // in that case nothing is shown.
            if (activity.isFinishing) return@runOnUiThread
            val builder = AlertDialog.Builder(activity)
                .setTitle(model.title)
                .setMessage(model.body)
            // Buttons are taken by position. For ["Open", "Later"], Open becomes the positive
            // button and runs appNavigation when both it and the handler are non-null, and Later
            // becomes the negative one. An empty list gives a dialog with no buttons.
            model.buttons.getOrNull(0)?.let {
                builder.setPositiveButton(it) { _, _ ->
                    model.appNavigation?.let { command -> appNavigationHandler?.handleAppNavigation(command) }
                }
            }
            // A null listener still closes the dialog, because AlertDialog buttons dismiss it on
            // click.
            model.buttons.getOrNull(1)?.let { builder.setNegativeButton(it, null) }
            builder.show()
        }
        return true
    }
}
