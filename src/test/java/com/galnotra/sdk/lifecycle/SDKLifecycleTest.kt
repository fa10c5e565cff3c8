/*
 * Checks the SDK lifecycle and the parkway config step that moves it. setUp starts the server on a
 * fixed port with a clean state, clears the config and puts a new lifecycle at Initialized, and
 * bloc builds a config step for an env id. Recorder logs each interceptor call on Configuring and
 * Configured together with its priority, which makes the call order visible. The tests cover a
 * good config, failures that roll the state back, a failed transaction and a request for the state
 * already held.
 */
package com.galnotra.sdk.lifecycle

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.bloc.ParkWayConfigBLoC
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.parkway.GetParkwayConfigException
import com.galnotra.sdk.TestSDK
import com.galnotra.server.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SDKLifecycleTest {
    private lateinit var lifecycle: SDKLifecycleNotifier

    @Before
    fun setUp() {
        // Reset so that data from an earlier test does not leak in.
        StandInServer.start(18650).reset()
        SDKConfig.configParams = com.galnotra.sdk.base.model.ConfigParmsInfo()
        lifecycle = SDKContext(RuntimeEnvironment.getApplication()).lifecycle
        lifecycle.runTransactionBlocking { setCurrentState(SDKLifecycle.State.Initialized) }
    }

    /**
     * Only the env id varies, while publisher and area stay fixed.
     */
    private fun bloc(envId: String) = ParkWayConfigBLoC(lifecycle,
        LLHConfiguration(PublisherType.TYPE_FARLIGHT, AreaCodeType.TYPE_ABROAD, null, envId))

    private class Recorder(override val priority: Int, val log: MutableList<String>) : SDKLifecycleInterceptor {
        // Only these two states are logged, and other states pass unrecorded.
        override val observeStates = listOf(SDKLifecycle.State.Configuring, SDKLifecycle.State.Configured)
        override fun beforeStateChange(data: SDKLifecycleInterceptor.StateChangeData, lifecycle: SDKLifecycle) {
            log.add("before ${data.to} $priority")
        }
        override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, lifecycle: SDKLifecycle) {
            log.add("after ${data.to} $priority")
        }
    }

    @Test
    fun parkWayConfig_fetchesTheEnvConfig_goesConfiguringThenConfigured() = runBlocking {
        val log = mutableListOf<String>()
        lifecycle.addLifecycleInterceptor(Recorder(2, log))
        lifecycle.addLifecycleInterceptor(Recorder(1, log))
        assertTrue(bloc("global_test").initParkWayConfig().isSuccess)
        assertEquals(SDKLifecycle.State.Configured, lifecycle.lifecycleState)
        // The recorders were added as 2 then 1, yet 1 runs first, so calls follow priority and not
        // the order of adding. All before calls for a state come ahead of its after calls, and
        // Configuring completes before Configured starts.
        assertEquals(listOf("before Configuring 1", "before Configuring 2", "after Configuring 1", "after Configuring 2",
            "before Configured 1", "before Configured 2", "after Configured 1", "after Configured 2"), log)
        val config = SDKConfig.configParams
        assertEquals("1001", config.appId)
        // The host list holds only the server's base URL from the fetched config.
        assertEquals(listOf(StandInServer.get().baseUrl()), config.sdkHostList)
        // configured already: a second run is skipped
        log.clear()
        // An unknown env would fail, so success with an empty log shows the step did not run.
        assertTrue(bloc("no_such_env").initParkWayConfig().isSuccess)
        assertTrue(log.isEmpty())
    }

    @Test
    fun parkWayConfig_unknownEnvOrNoServer_failsAndRevokes() = runBlocking {
        val unknown = bloc("no_such_env").initParkWayConfig().exceptionOrNull()
        // An env the server does not know fails with 10010001, and the state goes back to
        // Initialized.
        assertEquals(10010001, (unknown as GetParkwayConfigException).code)
        assertEquals(SDKLifecycle.State.Initialized, lifecycle.lifecycleState)
        // With no server running, the fetch fails with -2, and the state again stays at
        // Initialized.
        StandInServer.stop()
        try {
            val offline = bloc("global_test").initParkWayConfig().exceptionOrNull()
            assertEquals(-2, (offline as GetParkwayConfigException).code)
            assertEquals(SDKLifecycle.State.Initialized, lifecycle.lifecycleState)
        } finally {
            // Restarted on the same port for later tests, even when an assert fails.
            StandInServer.start(18650)
        }
    }

    @Test
    fun transactions_revokeOnFailure_sameStateIsNoOp() {
        lifecycle.emitSegment("a")
        try {
            // checkState(Configured) throws while the state is Configuring, so the whole
            // transaction is revoked.
            lifecycle.runTransactionBlocking {
                setCurrentState(SDKLifecycle.State.Configuring)
                lifecycle.emitSegment("b")
                checkState(SDKLifecycle.State.Configured)
            }
        } catch (expected: IllegalStateException) {
        }
        // Both the state and the segments return to what they were before the transaction: b is
        // dropped, and a, emitted outside it, stays.
        assertEquals(SDKState(SDKLifecycle.State.Initialized, listOf("a")), lifecycle.stateFlow.value)
        val log = mutableListOf<String>()
        lifecycle.addLifecycleInterceptor(Recorder(1, log))
        // Setting the state the lifecycle already has logs nothing.
        lifecycle.runTransactionBlocking { setCurrentState(SDKLifecycle.State.Initialized) }
        assertTrue(log.isEmpty())
        assertTrue(lifecycle.stateAtLease(SDKLifecycle.State.Initialized))
    }

    @Test
    fun initSDKConfig_answersSuccessOrTheFailCode() {
        assertEquals(null, TestSDK.upAndConfigure("global_test"))
        // upAndConfigure answers null on success and the fail code as text on failure.
        assertEquals("10010001", TestSDK.upAndConfigure("no_such_env"))
    }
}
