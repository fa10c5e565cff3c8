package com.galnotra.sdk.base.ui

import android.app.Activity
import android.app.Dialog
import com.galnotra.sdk.common.widget.LoadingDialog

/**
 * Shows the SDK's loading dialog with the text over the activity; it dismisses itself after
 * timeoutMillis when that is above 0.
 */
fun Activity.showLoading(text: CharSequence, cancelable: Boolean, timeoutMillis: Long): Dialog {
    val dialog = LoadingDialog(this).setText(text)
    dialog.setCancelable(cancelable)
    dialog.show()
    if (timeoutMillis > 0) {
        window.decorView.postDelayed({ if (dialog.isShowing) dialog.dismiss() }, timeoutMillis)
    }
    return dialog
}
