package com.cyvotia.inapp

import android.app.Activity

internal interface AppEventsNotifier {
    /** Called each time an activity is resumed. */
    var onActivityInForeground: (() -> Unit)?

    /** Called with true when the app's first activity starts and false when its last one stops. */
    var onAppForegroundEvent: ((Boolean) -> Unit)?

    /** The resumed activity, or null when none is. */
    val activeActivity: Activity?

    /** Drops both callbacks; the activities are still followed. */
    fun clear()
}
