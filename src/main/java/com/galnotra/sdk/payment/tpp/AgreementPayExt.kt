/*
 * Suspending wrappers over AgreementPay's callback-style sign-status query, sign request and sign
 * cancellation, each passing the callback from suspendCall into the matching Async method.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.core.async.suspendCall

internal suspend fun AgreementPay.queryAgreementPaySignStatus(): TppPaymentAgreementSignStatus =
    suspendCall {
        queryAgreementPaySignStatusAsync(it)
    }

internal suspend fun AgreementPay.requestAgreementPaySign(activity: Activity): Unit =
    suspendCall {
        requestAgreementPaySignAsync(activity, it)
    }

internal suspend fun AgreementPay.cancelAgreementPaySign(): Unit =
    suspendCall {
        cancelAgreementPaySignAsync(it)
    }
