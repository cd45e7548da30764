/*
 * Counts started activities to tell whether the app is in the foreground, and shows waiting
 * content on each resume; the callbacks fire only after this object is registered with the
 * Application.
 */
package com.obsalio

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tells whether an activity of the app is started; shows waiting popups when one resumes. */
object AppLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private var startedActivities = 0

    @JvmStatic
    val isAppInForeground get() = startedActivities > 0

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count from going negative if a stop arrives without its start.
        if (startedActivities > 0) startedActivities--
    }

    override fun onActivityResumed(activity: Activity) {
        NMSDKModule.stateManager?.showPendingContent()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
