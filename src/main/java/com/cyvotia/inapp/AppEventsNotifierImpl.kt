/*
 * Follows the application's activity lifecycle from construction on and turns it into two
 * callbacks and a current-activity lookup. A count of started activities fires
 * onAppForegroundEvent when it steps from 0 to 1 and back to 0. Resume and pause keep a reference
 * to the activity on top. The callback fields and that reference are volatile, so a value set or
 * cleared on another thread is seen by the lifecycle callbacks.
 */
package com.cyvotia.inapp

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

internal class AppEventsNotifierImpl(application: Application) : AppEventsNotifier,
    Application.ActivityLifecycleCallbacks {

    @Volatile
    override var onActivityInForeground: (() -> Unit)? = null

    @Volatile
    override var onAppForegroundEvent: ((Boolean) -> Unit)? = null

    /**
     * Weak, so a closed activity can be garbage-collected; activeActivity then returns null.
     */
    @Volatile
    private var resumedActivity: WeakReference<Activity>? = null

    /** Activities started before registration are never counted, so it stays at 0 or more. */
    private var startedActivities = 0

    override val activeActivity: Activity?
        get() = resumedActivity?.get()

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun clear() {
        onActivityInForeground = null
        onAppForegroundEvent = null
    }

    override fun onActivityStarted(activity: Activity) {
        // With two activities started, only the first start (count 1) fires true; the second
        // (count 2) does not.
        if (++startedActivities == 1) {
            onAppForegroundEvent?.invoke(true)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = WeakReference(activity)
        onActivityInForeground?.invoke()
    }

    override fun onActivityPaused(activity: Activity) {
        // Compared by identity, so a pause of some other activity leaves the tracked one in place.
        if (resumedActivity?.get() === activity) {
            resumedActivity = null
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            onAppForegroundEvent?.invoke(false)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
