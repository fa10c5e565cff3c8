package com.galnotra.sdk.bloc

import android.app.Activity
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier
import kotlinx.coroutines.launch

/** Runs the agreement screen's BLoC on the lifecycle scope; the answer moves the lifecycle. */
fun runUIAgreement(lifecycle: SDKLifecycleNotifier, activity: Activity) {
    lifecycle.lifecycleScope.launch {
        UIAgreementBLoC(activity, lifecycle).invokeAgreement(activity)
            .onFailure { LLog.w("UIAgreementBLoC", "agreement not confirmed: $it") }
    }
}
