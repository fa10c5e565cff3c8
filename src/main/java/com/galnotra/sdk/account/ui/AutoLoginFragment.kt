/*
 * Lists each saved auto-login account as a button. A tap logs in through the Login that the host
 * put on the shared LoginViewModel.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R

/** The saved accounts (AutoLoginUtil), newest first: a tap logs in with its saved token; "another account" opens the login page. */
class AutoLoginFragment : Fragment(R.layout.lilith_sdk_auto_login) {
    private val viewModel by activityViewModels<LoginViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.accountList)
        for (user in AutoLoginUtil.getAutoLoginUsers()) {
            val row = Button(view.context)
            row.text = user.name
            // When the host set no Login, a tap does nothing.
            row.doOnClick { viewModel.login?.byToken(user) }
            list.addView(row)
        }
        // Called with the host, this puts the login page on top, so back returns to this list.
        view.findViewById<Button>(R.id.otherAccountButton).doOnClick { AccountNavigator.showLogin(requireActivity()) }
    }
}
