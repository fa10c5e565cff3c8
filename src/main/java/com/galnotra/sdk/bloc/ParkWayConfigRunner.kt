package com.galnotra.sdk.bloc

import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier
import com.galnotra.sdk.parkway.GetParkwayConfigException
import kotlinx.coroutines.launch

/**
 * Runs the parkway config on the lifecycle scope and tells the callback how it ended; once
 * configured, an agreement accepted earlier moves the lifecycle on to AgreementConfirmed.
 */
fun runParkWayConfig(lifecycle: SDKLifecycleNotifier, configuration: LLHConfiguration, callback: ParkInitCallback) {
    lifecycle.lifecycleScope.launch {
        ParkWayConfigBLoC(lifecycle, configuration).initParkWayConfig()
            .onSuccess {
                AgreementStatusRollBLoC(lifecycle.sdkContext.requireApplication(), lifecycle).invokeAgreement(null)
                callback.initSuccess()
            }
            .onFailure { callback.initFail(((it as? GetParkwayConfigException)?.code ?: -1).toString()) }
    }
}
