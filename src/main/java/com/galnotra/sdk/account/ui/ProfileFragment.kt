/*
 * Shows the current account's e-mail, or its name when no e-mail is bound, and its id. Buttons
 * lead to switching accounts or linking one.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R

/** The current account (its e-mail or name, and id): switch to another account, or link one to it. */
class ProfileFragment : Fragment(R.layout.lilith_sdk_profile) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a current user, the page closes at once and sets nothing up.
        val user = UserManager.getInstance().currentUser ?: return closePage()
        view.findViewById<TextView>(R.id.accountNameText).text =
            getString(R.string.lilith_sdk_current_account, user.userInfo.bindEmail ?: user.name)
        view.findViewById<TextView>(R.id.accountIdText).text =
            getString(R.string.lilith_sdk_account_profile_account_id, user.appUid.toString())
        view.findViewById<Button>(R.id.switchAccountButton).doOnClick {
            // All options are on, so the saved accounts come first when any exist. The switch page
            // opens in a host of its own.
            AccountNavigator.showSwitchAccount(requireActivity(), AccountNavigator.SwitchAccountOptions(true, true, true, true, true))
        }
        // false keeps the pages open after a bind, so the bind page shows the account as linked.
        view.findViewById<Button>(R.id.linkAccountButton).doOnClick { AccountNavigator.showBind(requireActivity(), false) }
    }
}
