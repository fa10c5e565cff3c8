/*
 * Turns an SDK error code into a localized message from the plugin's string resources. A code with
 * no entry gives null rather than a generic text.
 */
package com.galnotra.sdk.base.strategy.pay.google.util

import android.content.Context
import com.galnotra.sdk.common.error.IComplexError
import com.galnotra.sdk.plugin_pay.pay_google.R

/**
 * Error texts of Google pay by the SDK codes GooglePayStrategy reports.
 */
object GooglePayError : IComplexError {

    override fun getErrorMsg(context: Context, errorCode: Int): String? {
        // Codes -45, -2 and 3 share one text, and each other listed code has its own resource. The
        // lookup happens only after a match, so an unlisted code never touches the Context.
        val resId = when (errorCode) {
            -45, -2, 3 -> R.string.lilith_sdk_err_google_pay_not_valid
            10036114 -> R.string.lilith_sdk_err_google_payment_user_cancel
            10036117 -> R.string.lilith_sdk_err_google_payment_service_disconnect
            10036118 -> R.string.lilith_sdk_err_google_payment_service_unavailable
            10036120 -> R.string.lilith_sdk_err_google_payment_item_unavailable
            10036121 -> R.string.lilith_sdk_err_google_payment_develop_error
            10036122 -> R.string.lilith_sdk_err_google_payment_error
            10036124 -> R.string.lilith_sdk_err_google_payment_item_not_owned
            10036126 -> R.string.lilith_sdk_err_google_payment_purchase_failed
            13022 -> R.string.lilith_sdk_err_google_payment_purchase_sign_invalid
            13023 -> R.string.lilith_sdk_err_google_payment_purchase_state_invalid
            else -> return null
        }
        return context.getString(resId)
    }
}
