/*
 * Checks the e-mail and the new password, then posts them with the typed code as the
 * reset-password command. On success it shows a toast and closes the page. A separate button mails
 * the code for the reset scene.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.account.ui.view.PasswordInput
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.error.EmailCodeError
import com.galnotra.sdk.common.widget.CommonToast

/** Forgot password: a code mailed to the e-mail sets a new password; then back to the login page. */
class ForgetPasswordFragment : Fragment(R.layout.lilith_sdk_forget_password) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val emailInput = EmailInput(view.findViewById(R.id.emailEditText), view.findViewById(R.id.clearButton))
        val passwordInput = PasswordInput(view.findViewById(R.id.passwordEditText), view.findViewById(R.id.passwordToggle))
        val code = view.findViewById<EditText>(R.id.codeEditText)
        // The e-mail is prefilled only on first creation, so text restored after a recreation is
        // kept.
        if (savedInstanceState == null) {
            emailInput.editText.setText(requireArguments().getString(EXTRA_EMAIL))
        }
        view.findViewById<Button>(R.id.sendCodeButton).doOnClick {
            // Nothing follows a sent code, and a failure shows as a send-code error.
            sendEmailCode(emailInput.check() ?: return@doOnClick, SendCodeScene.RESET) {}
        }
        view.findViewById<Button>(R.id.submitButton).doOnClick {
            val email = emailInput.check() ?: return@doOnClick
            // A null from either check stops the submit before any request is made.
            val pass = passwordInput.check() ?: return@doOnClick
            // The application context lets the toast show even if the page is gone when the reply
            // arrives.
            val context = view.context.applicationContext
            postAccount(CMD_RESET_PASSWORD, mapOf("player_id" to email, "code" to code.getValue(), "pass" to pass)) { err, msg ->
                if (err != 0) {
                    showAccountError(err, msg, EmailCodeError)
                    return@postAccount
                }
                CommonToast.makeCommonText(context, context.getString(R.string.lilith_sdk_new_pass_change_success),
                    Toast.LENGTH_SHORT).showAtCenter()
                // Pops back to the page below, or finishes the host when this was its first page.
                // It does nothing if the fragment is no longer added.
                closePage()
            }
        }
    }
}
