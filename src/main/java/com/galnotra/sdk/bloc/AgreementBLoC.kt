/*
 * Declares the suspend entry point that resolves the user agreement status for an optional
 * activity, wrapped in a Result.
 */
package com.galnotra.sdk.bloc

import android.app.Activity

import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.core.async.GeneralException

abstract class AgreementBLoC {
    @Throws(GeneralException::class)
    abstract suspend fun invokeAgreement(activity: Activity?): Result<UserAgreementStatus>
}
