/*
 * Pairs a lifecycle state with its segment names, empty by default.
 */
package com.galnotra.sdk.lifecycle

data class SDKState(val state: SDKLifecycle.State, val segments: List<String> = emptyList())
