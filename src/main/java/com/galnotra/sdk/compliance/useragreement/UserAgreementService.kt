package com.galnotra.sdk.compliance.useragreement

import android.content.Context

/** Keeps the user's answer to the user agreement in the app's SharedPreferences. */
class UserAgreementService internal constructor() {

    internal fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** Remembers the answer and returns it as the status. */
    fun saveAgreementStatus(context: Context, accepted: Boolean): UserAgreementStatus {
        prefs(context).edit().putBoolean(KEY_ACCEPTED, accepted).apply()
        return UserAgreementStatus(accepted)
    }

    internal companion object {
        const val SP_NAME = "lilith_sdk_user_agreement"
        const val KEY_ACCEPTED = "accepted"
    }
}

/** The stored answer; not accepted until the user accepts. */
fun UserAgreementService.checkAgreementStatus(context: Context): UserAgreementStatus =
    UserAgreementStatus(prefs(context).getBoolean(UserAgreementService.KEY_ACCEPTED, false))
