/*
 * Maps code-sending errors to string resources in three groups. Any other code gives null, so the
 * caller's own message is used.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.R

/**
 * Error texts for sending a verification code.
 */
object SendCodeError : IComplexError {

    override fun getErrorMsg(context: Context, errorCode: Int): String? {
        val resId = when (errorCode) {
            132, 11008, 12110 -> R.string.lilith_sdk_send_captcha_fail
            134, 11022 -> R.string.lilith_sdk_send_captcha_limit
            11009 -> R.string.lilith_sdk_operations_too_frequent
            else -> return null
        }
        return context.getString(resId)
    }
}
