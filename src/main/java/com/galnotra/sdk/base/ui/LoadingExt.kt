package com.galnotra.sdk.base.ui

import android.app.Activity
import android.app.Dialog
import com.galnotra.sdk.common.widget.LoadingDialog

/**
 * Shows the loading dialog with text (empty: the spinner alone). cancelable: whether back closes
 * it; timeoutMillis: it closes itself after that long (0: only when dismissed).
 */
fun Activity.showLoading(text: CharSequence, cancelable: Boolean, timeoutMillis: Long): Dialog {
    val dialog = LoadingDialog(this).setText(text)
    dialog.setCancelable(cancelable)
    dialog.show()
    if (timeoutMillis > 0) {
        window.decorView.postDelayed({ dialog.dismiss() }, timeoutMillis)
    }
    return dialog
}
