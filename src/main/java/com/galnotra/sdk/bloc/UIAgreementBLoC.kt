/*
 * Confirms the user agreement, with UI when needed, while moving the SDK lifecycle forward. Before
 * AgreementConfirmed, a lifecycle transaction checks for Configured, marks AgreementConfirming,
 * lets ProtocolUI show the protocol if needed, and moves to AgreementConfirmed only when the
 * returned status is accepted. Once confirmed, it only reads the stored status.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.compliance.useragreement.ProtocolUI
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.compliance.useragreement.checkAgreementStatus
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier

internal class UIAgreementBLoC(
    private val context: Context,
    private val sdkLifecycle: SDKLifecycleNotifier,
) : AgreementBLoC() {

    private val TAG = "UIAgreementBLoC"

    override suspend fun invokeAgreement(activity: Activity?): Result<UserAgreementStatus> {

        return if (sdkLifecycle.lifecycleState < SDKLifecycle.State.AgreementConfirmed) {

            sdkLifecycle.runTransaction {
                // Runs before any state change, with the message SDK not configured.
                checkState(SDKLifecycle.State.Configured, "SDK not configured.")
                setCurrentStateAsync(SDKLifecycle.State.AgreementConfirming)

                // A status that is not accepted sets no further state here and is still returned
                // as the transaction's value.
                ProtocolUI.showProtocolIfNeeded(context).also { status ->
                    if (status.isAccepted) {
                        setCurrentStateAsync(SDKLifecycle.State.AgreementConfirmed, activity)
                    }
                }
            }

        } else {
            // Here the lifecycle is already confirmed, so no UI is shown.
            val uaService = UserAgreementServiceFactory.instance
            val status = uaService.checkAgreementStatus(context)

            Result.success(status)
        }
    }
}
