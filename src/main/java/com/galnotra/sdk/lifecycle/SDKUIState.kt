/*
 * A single shared instance, once attached, remembers the last created or resumed activity through
 * a weak reference so that activity can still be collected. attach unregisters first, so calling
 * it twice does not register the callbacks twice. When the remembered activity is destroyed the
 * reference is cleared, and topActivity stays null until another activity is created or resumed.
 */
package com.galnotra.sdk.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Tracks the activity on top, from the application's activity callbacks.
 */
class SDKUIState private constructor() : Application.ActivityLifecycleCallbacks {
    private var top: WeakReference<Activity>? = null

    val topActivity: Activity? get() = top?.get()

    fun attach(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        top = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (top?.get() === activity) top = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        @JvmStatic
        val instance = SDKUIState()
    }
}
