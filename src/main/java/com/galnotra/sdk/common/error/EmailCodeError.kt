package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.R

/**
 * Error texts for binding an e-mail.
 */
object EmailCodeError : IComplexError {

    override fun getErrorMsg(context: Context, errorCode: Int): String? {
        val resId = when (errorCode) {
            10020002 -> R.string.lilith_sdk_email_bindfail // no current user
            10020201 -> R.string.lilith_sdk_email_hasbind // the account already has an e-mail
            103 -> R.string.lilith_sdk_email_mailhasbind // the e-mail belongs to another account
            11010, 11023, 11401 -> R.string.lilith_sdk_verify_code_fail
            else -> return null
        }
        return context.getString(resId)
    }
}
