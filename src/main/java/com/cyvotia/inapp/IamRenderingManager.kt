package com.cyvotia.inapp

import android.app.Activity

internal interface IamRenderingManager {
    /** Returns true when the message is really going on screen. */
    fun render(
        message: InAppMessage,
        activity: Activity,
        appEventsNotifier: AppEventsNotifier,
        reporter: InappReporter
    ): Boolean
}
