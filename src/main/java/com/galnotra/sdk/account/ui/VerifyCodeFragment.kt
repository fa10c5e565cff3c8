/*
 * Shows which address the login code went to and, on submit, passes that address and the typed
 * code to the activity's shared login, which reports the outcome itself.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.biz.account_ui.R

/** The page after "send code": the code mailed to the e-mail logs in with it. */
class VerifyCodeFragment : Fragment(R.layout.lilith_sdk_verify_code) {
    /**
     * Scoped to the host activity, so it is the same LoginViewModel the other pages of that
     * activity use.
     */
    private val viewModel by activityViewModels<LoginViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val email = requireArguments().getString(EXTRA_EMAIL).orEmpty()
        view.findViewById<TextView>(R.id.codeTipsText).text = getString(R.string.lilith_sdk_code_sent_to, email)
        val code = view.findViewById<EditText>(R.id.codeEditText)
        // The code is read at tap time, so later edits are sent; when login is null the tap does
        // nothing.
        view.findViewById<Button>(R.id.submitButton).doOnClick { viewModel.login?.byEmailAndCode(email, code.getValue()) }
    }
}
