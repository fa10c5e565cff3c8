/*
 * Resolves the user agreement status without any UI by reading the stored status from the user
 * agreement service and matching it against the SDK lifecycle. A lifecycle already at
 * AgreementConfirmed or later returns the status as it is. Otherwise a status that is not accepted
 * fails, and an accepted one moves the lifecycle to AgreementConfirmed inside a transaction.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.compliance.useragreement.checkAgreementStatus
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier

internal class AgreementStatusRollBLoC(
    private val context: Context,
    private val sdkLifecycle: SDKLifecycleNotifier,
) : AgreementBLoC() {

    private val TAG = "UIAgreementBLoC"

    override suspend fun invokeAgreement(activity: Activity?): Result<UserAgreementStatus> {
        val uaService = UserAgreementServiceFactory.instance
        val status = uaService.checkAgreementStatus(context)

        // States compare by order, so any later state counts too, and the status is returned even
        // when isAccepted is false.
        return if (sdkLifecycle.lifecycleState >= SDKLifecycle.State.AgreementConfirmed) {
            Result.success(status)
        } else if (!status.isAccepted) {
            Result.failure(IllegalStateException("Agreement not accepted!"))
        } else {
            // Already accepted earlier: move the lifecycle straight to confirmed
            sdkLifecycle.runTransaction {
                setCurrentStateAsync(SDKLifecycle.State.AgreementConfirmed, activity)
                // The block's last value becomes the transaction's result.
                status
            }
        }
    }

}
