/*
 * Wires the submit button to check the e-mail and password fields and, when both pass, start a
 * login through the shared Login.
 */
package com.galnotra.sdk.account.ui.login

import android.widget.Button
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.account.ui.view.PasswordInput
import com.galnotra.sdk.base.ui.view.doOnClick

/** The password panel: logs in with the e-mail and password typed. */
class LoginByEmailAndPass(login: Login, emailInput: EmailInput, passwordInput: PasswordInput, submitButton: Button) {
    init {
        submitButton.doOnClick {
            val email = emailInput.check() ?: return@doOnClick
            // Reached only with a valid e-mail, so when both fields are bad only the e-mail error
            // shows.
            val pass = passwordInput.check() ?: return@doOnClick
            login.byEmailAndPass(email, pass)
        }
    }
}
