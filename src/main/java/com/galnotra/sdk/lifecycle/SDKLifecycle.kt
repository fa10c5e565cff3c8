package com.galnotra.sdk.lifecycle

import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * The SDK's lifecycle: an ordered state, changed inside transactions, watched by interceptors.
 */
interface SDKLifecycle {
    val sdkContext: SDKContext
    val lifecycleScope: CoroutineScope
    val lifecycleState: State
    val stateFlow: StateFlow<SDKState>

    fun addLifecycleInterceptor(interceptor: SDKLifecycleInterceptor)
    fun removeLifecycleInterceptor(interceptor: SDKLifecycleInterceptor)

    /** 当前状态 >= state */
    fun stateAtLease(state: State): Boolean
    fun emitSegment(segment: String)

    /** Declaration order is the lifecycle order. */
    enum class State {
        None,
        Initialized,
        Configuring,
        Configured,
        AgreementConfirming,
        AgreementConfirmed
    }

    companion object {
        const val TAG = "SDKLifecycle"
    }
}
