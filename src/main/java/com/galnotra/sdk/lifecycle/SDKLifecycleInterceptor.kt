package com.galnotra.sdk.lifecycle

/**
 * Told before and after each change into one of its observed states; lower priority runs first.
 */
interface SDKLifecycleInterceptor {
    val priority: Int
    val observeStates: Collection<SDKLifecycle.State>

    fun beforeStateChange(data: StateChangeData, lifecycle: SDKLifecycle) {}

    fun onStateChanged(data: StateChangeData, lifecycle: SDKLifecycle) {}

    data class StateChangeData(val from: SDKLifecycle.State, val to: SDKLifecycle.State, val data: Any?)
}

/** Awaited in order by the notifier's suspending state changes. */
interface SDKLifecycleAsyncInterceptor : SDKLifecycleInterceptor {
    suspend fun beforeStateChangeAsync(data: SDKLifecycleInterceptor.StateChangeData, lifecycle: SDKLifecycle)

    suspend fun onStateChangedAsync(data: SDKLifecycleInterceptor.StateChangeData, lifecycle: SDKLifecycle)
}
