package com.galnotra.sdk.account.ui.view

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageButton
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R

/** The password field, hidden until the toggle (selected while shown) shows it. */
class PasswordInput(val editText: EditText, private val toggle: ImageButton) {
    init {
        show(false)
        toggle.doOnClick { show(!toggle.isSelected) }
    }

    private fun show(visible: Boolean) {
        toggle.isSelected = visible
        editText.transformationMethod =
            if (visible) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        editText.setSelection(editText.length())
    }

    /** The password typed; null, with the field's error shown, when it is empty. */
    fun check(): String? {
        val pass = editText.text.toString()
        if (pass.isNotEmpty()) {
            return pass
        }
        editText.error = editText.context.getString(R.string.lilith_sdk_new_input_pass)
        return null
    }
}
