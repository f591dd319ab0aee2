/*
 * Renderer that never shows a message; render always returns false.
 */
package com.cyvotia.inapp

import android.app.Activity

internal class IamRenderingManagerInactive : IamRenderingManager {
    override fun render(
        message: InAppMessage,
        activity: Activity,
        appEventsNotifier: AppEventsNotifier,
        reporter: InappReporter
    ): Boolean = false
}
