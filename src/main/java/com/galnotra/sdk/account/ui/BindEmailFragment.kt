/*
 * Two buttons drive the bind. One mails a code for the bind scene. The other hands the checked
 * e-mail and the typed code to the account service.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.AccountServiceFactory
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.interfaces.account.BindFailResult
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.error.EmailCodeError
import com.galnotra.sdk.core.async.SimpleResultCallback
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast

/** Binds an e-mail to the current account with the code mailed to it; ends in the e-mail bind broadcast. */
class BindEmailFragment : Fragment(R.layout.lilith_sdk_bind_email) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val emailInput = EmailInput(view.findViewById(R.id.emailEditText), view.findViewById(R.id.clearButton))
        val code = view.findViewById<EditText>(R.id.codeEditText)
        view.findViewById<Button>(R.id.sendCodeButton).doOnClick {
            // A null from check stops the click. Once the code is sent nothing more happens here,
            // and a failure shows as a send-code error.
            sendEmailCode(emailInput.check() ?: return@doOnClick, SendCodeScene.BIND) {}
        }
        view.findViewById<Button>(R.id.submitButton).doOnClick {
            val params = EmailLoginParams()
            params.setAccount(emailInput.check() ?: return@doOnClick)
            // The code field is sent as typed, with no check of its own.
            params.setCode(code.getValue())
            // The activity is taken before the request, so the callback does not need the fragment
            // to still be attached.
            val activity = requireActivity()
            AccountServiceFactory.getInstance().bind(activity, params, object : SimpleResultCallback<Unit, BindFailResult>() {
                override fun onSuccess(result: Unit) {
                    // Success only sends the broadcast; this page does not close itself.
                    CommSendBroadcast.getInstance().sendBindEmailSuccessBroadcast(activity)
                }

                override fun onError(code: Int, message: String, ext: BindFailResult) {
                    // Failures show with EmailCodeError attached.
                    showAccountError(code, message, EmailCodeError)
                }
            })
        }
    }
}
