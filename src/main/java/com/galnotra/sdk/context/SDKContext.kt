/*
 * Gathers the shared thread manager and network engine, an error handler and a lifecycle notifier
 * for one application, and hands the application to SDKRuntime and SDKConfig. Property
 * initialisers run before init, so the notifier and handler exist before that hand-off.
 */
package com.galnotra.sdk.context

import android.app.Application
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier

/**
 * What the SDK's parts share: the application, threads, network, error display and lifecycle.
 */
class SDKContext(val application: Application) {
    val threadManager: ThreadManager = ThreadManager.getInstance()
    val httpsEngine: HttpsEngine = HttpsEngine.getInstance()
    val errorHandler = SDKErrorHandler(application)
    val lifecycle = SDKLifecycleNotifier(this)

    init {
        SDKRuntime.getInstance().applicationContext = application
        SDKConfig.context = application
    }

    fun requireApplication(): Application = application
}
