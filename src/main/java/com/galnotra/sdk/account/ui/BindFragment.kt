/*
 * Shows the e-mail and Google bind buttons, each labelled as linked and disabled once the current
 * user's info lists that login type. The e-mail button opens the bind e-mail page on top. The
 * Google button asks the Google login strategy for re-auth credentials and adds the current user's
 * uid and token. It then hands them to BindHandler and waits for the matching reply on the
 * internal observables.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.base.handler.BindHandler
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast

/**
 * What the SDK can bind to the current account: an e-mail (the bind e-mail page) and Google
 * (Google sign-in for its credentials, then BindHandler); a bound one shows linked. A Google bind
 * ends in the bind broadcast, which closes the pages when the page was opened to close on bound.
 */
class BindFragment : Fragment(R.layout.lilith_sdk_bind) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showBound(view)
        view.findViewById<Button>(R.id.bindEmailButton).doOnClick { AccountNavigator.showBindEmail(requireActivity()) }
        view.findViewById<Button>(R.id.bindGoogleButton).doOnClick { bindGoogle() }
    }

    private fun showBound(view: View) {
        // With no current user, both buttons show as unbound.
        val info = UserManager.getInstance().currentUser?.userInfo
        showBound(view.findViewById(R.id.bindEmailButton), R.string.lilith_sdk_bind_email,
            info?.containsLoginType(LoginType.TYPE_EMAIL_LOGIN) == true)
        showBound(view.findViewById(R.id.bindGoogleButton), R.string.lilith_sdk_google_login_name,
            info?.containsLoginType(LoginType.TYPE_GOOGLE_LOGIN) == true)
    }

    private fun showBound(button: Button, name: Int, bound: Boolean) {
        button.text = if (bound) getString(R.string.lilith_sdk_bound_name, getString(name),
            getString(R.string.lilith_sdk_sp_uiless_swith_or_link_linked_label)) else getString(name)
        // A bound button is disabled, so it cannot be bound a second time.
        button.isEnabled = !bound
    }

    private fun bindGoogle() {
        val activity = requireActivity()
        val closeOnBound = requireArguments().getBoolean(EXTRA_CLOSE_ON_BOUND)
        // The message is read now, so the callbacks below need no attached fragment to show it.
        val failed = activity.getString(R.string.lilith_sdk_link_fail)
        // the sign-in only gathers the Google credentials (re-auth): BindHandler binds them
        LoginPluginManager.getInstance().getLoginStrategy(activity, LoginType.TYPE_GOOGLE_LOGIN, object : BaseLoginStrategy.PreLoginListener {
            override fun onSuccess(errCode: Int, loginInfo: Map<String, String>, strategy: BaseLoginStrategy) {
                val user = UserManager.getInstance().currentUser
                val params = HashMap(loginInfo)
                // Without a current user, the uid and token are sent as empty strings.
                params["app_uid"] = user?.appUid?.toString().orEmpty()
                params["app_token"] = user?.appToken.orEmpty()
                val extra = Bundle(strategy.extraInfo)
                extra.putString("user_name", user?.name)
                // The observer is registered before accountBind runs, so a reply that comes at
                // once is not missed. It takes only replies to message 7 whose third argument
                // holds the same player_id, and it removes itself after the first match.
                awaitReply(7, { (it.getOrNull(2) as? Map<*, *>)?.get("player_id") == params["player_id"] }) { args ->
                    if (args[0] != true) {
                        // The first argument is the outcome and the second is the error code,
                        // which shows with the fixed failure message.
                        showAccountError(args[1] as Int, failed)
                        return@awaitReply
                    }
                    CommSendBroadcast.getInstance().sendBindSuccessBroadcast(activity, LoginType.TYPE_GOOGLE_LOGIN, closeOnBound)
                    // view is null once the view is destroyed, so the buttons refresh only while
                    // they are shown.
                    view?.let { showBound(it) }
                }
                HandlerFactory.get(BindHandler::class.java).accountBind(params, extra)
            }

            override fun onFail(errCode: Int, loginInfo: Map<String, String>?, strategy: BaseLoginStrategy) {
                // ERR_CANCELLED (-20) means the person cancelled the sign-in, so no error shows.
                if (errCode != ERR_CANCELLED) showAccountError(errCode, failed)
            }
        })?.startActionReAuth(0, null)
    }
}
