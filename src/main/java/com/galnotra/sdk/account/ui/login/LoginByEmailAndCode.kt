package com.galnotra.sdk.account.ui.login

import android.widget.Button
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.account.ui.sendEmailCode
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.common.constant.SendCodeScene

/** The code panel: "send code" mails a login code to the e-mail typed, then opens the code page. */
class LoginByEmailAndCode(login: Login, emailInput: EmailInput, submitButton: Button) {
    init {
        submitButton.doOnClick {
            val email = emailInput.check() ?: return@doOnClick
            sendEmailCode(email, SendCodeScene.LOGIN) { AccountNavigator.showVerifyCode(login.activity, email) }
        }
    }
}
