/*
 * Resolves the user agreement status without any UI or lifecycle change, checking it through the
 * agreement service on every call and returning it as a success.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import android.content.Context

import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.compliance.useragreement.checkAgreementStatus
import com.galnotra.sdk.core.async.GeneralException

class UILessAgreementBLoC(private val context: Context): AgreementBLoC() {
    @Throws(GeneralException::class)
    override suspend fun invokeAgreement(activity: Activity?): Result<UserAgreementStatus> {
        // Any exception thrown by the check propagates to the caller instead of becoming a failed
        // Result.
        val userAgreementService = UserAgreementServiceFactory.instance
        val checkedStatus = userAgreementService.checkAgreementStatus(context)
        return Result.success(checkedStatus)
    }
}
