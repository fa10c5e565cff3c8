package com.galnotra.sdk.account.ui.view

import android.util.Patterns
import android.widget.EditText
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.biz.account_ui.R

/** The e-mail field with its clear button, shown while there is text. */
class EmailInput(val editText: EditText, clearButton: ImageView) {
    init {
        clearButton.isVisible = editText.text.isNotEmpty()
        editText.doAfterTextChanged { clearButton.isVisible = !it.isNullOrEmpty() }
        clearButton.doOnClick { editText.setText("") }
    }

    /** The e-mail typed; null, with the field's error shown, when it is empty or no e-mail address. */
    fun check(): String? {
        val email = editText.getValue()
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return email
        }
        editText.error = editText.context.getString(R.string.lilith_sdk_input_email_number_error)
        return null
    }
}
