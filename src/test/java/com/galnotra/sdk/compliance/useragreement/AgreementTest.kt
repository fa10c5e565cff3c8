/*
 * Checks the agreement flow against the SDK lifecycle. answer configures the SDK and asks for the
 * agreement from a host activity; if a screen starts, it presses accept or decline on it.
 * uiLessStatus asks the same question through UILessAgreementBLoC without any UI. Accepting moves
 * the lifecycle to AgreementConfirmed, and later runs show no screen. Declining keeps the
 * lifecycle at AgreementConfirming.
 */
package com.galnotra.sdk.compliance.useragreement

import android.app.Activity
import android.os.Looper
import android.view.View
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.TestSDK
import com.galnotra.sdk.bloc.UILessAgreementBLoC
import com.galnotra.sdk.lifecycle.SDKLifecycle.State
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The agreement screen, its answer on the lifecycle, and the checks without UI. */
@RunWith(RobolectricTestRunner::class)
class AgreementTest {

    /**
     * Read anew on each use from the SDK instance's context.
     */
    private val lifecycle get() = LilithSDK.getInstance().sdkContext.lifecycle

    /** Configures the SDK, asks for the agreement and gives the screen's answer; null: no screen. */
    private fun answer(accept: Boolean): ProtocolActivity? {
        // Configuration must succeed before the request, since a non-null value is a fail code.
        assertNull(TestSDK.upAndConfigure("global_test"))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LilithSDK.getInstance().startProtocolViewV2Confirm(host)
        shadowOf(Looper.getMainLooper()).idle()
        // No started activity means the agreement needs no screen.
        val intent = shadowOf(host).nextStartedActivity ?: return null
        // While the screen is up, the lifecycle waits in AgreementConfirming.
        assertEquals(State.AgreementConfirming, lifecycle.lifecycleState)
        val screen = Robolectric.buildActivity(ProtocolActivity::class.java, intent).setup().get()
        val button: View = screen.findViewById(if (accept) R.id.lilith_sdk_protocol_accept else R.id.lilith_sdk_protocol_decline)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        return screen
    }

    private fun uiLessStatus() = runBlocking {
        // runBlocking waits for the suspending check, and getOrThrow rethrows a failed result.
        UILessAgreementBLoC(LilithSDK.getInstance().application).invokeAgreement(null).getOrThrow()
    }

    @Test
    fun accept_confirmsAgreement_thenNextRunRollsOnWithoutScreen() {
        assertTrue(answer(accept = true) != null)
        assertEquals(State.AgreementConfirmed, lifecycle.lifecycleState)

        // accepted earlier: config rolls the lifecycle on, and no screen shows
        assertNull(answer(accept = true))
        assertEquals(State.AgreementConfirmed, lifecycle.lifecycleState)
        assertTrue(uiLessStatus().isAccepted)
    }

    @Test
    fun decline_staysConfirming_uiLessCheckSaysNotAcceptedWithoutScreen() {
        assertTrue(answer(accept = false) != null)
        assertEquals(State.AgreementConfirming, lifecycle.lifecycleState)
        assertFalse(uiLessStatus().isAccepted)
        // The ui-less check starts no activity and leaves the state as it was.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(State.AgreementConfirming, lifecycle.lifecycleState)
    }
}
