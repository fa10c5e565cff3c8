package com.galnotra.sdk.account.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import java.io.Serializable

internal const val EXTRA_EMAIL = "email"
internal const val EXTRA_CLOSE_ON_BOUND = "close_on_bound"

/**
 * Opens the account pages. Called with a game activity it starts the host (AccountActivity) on
 * the page; called with the host it shows the page on top of the current one (back returns).
 * Switching account always starts a host of its own, in switch mode.
 */
object AccountNavigator {

    /**
     * What the switch-account page offers: the saved accounts first (when there are any), login
     * by e-mail + code, by e-mail + password, the third-party icons, forgot password.
     */
    data class SwitchAccountOptions(
        val savedAccounts: Boolean,
        val emailCode: Boolean,
        val emailPassword: Boolean,
        val thirdParty: Boolean,
        val forgotPassword: Boolean,
    ) : Serializable

    /** The saved accounts to choose from, or the login page when none is saved. */
    fun showAutoLogin(activity: Activity) {
        start(activity, AccountActivity.MODE_LOGIN, firstLoginPage(true), Bundle())
    }

    fun showForgetPassword(activity: Activity?, email: String) {
        open(activity, ForgetPasswordFragment::class.java, bundleOf(EXTRA_EMAIL to email))
    }

    fun showBindEmail(activity: Activity) {
        open(activity, BindEmailFragment::class.java)
    }

    /** closeOnBound: the pages close once an account is bound; else the page shows it linked. */
    fun showBind(activity: Activity?, closeOnBound: Boolean) {
        open(activity, BindFragment::class.java, bundleOf(EXTRA_CLOSE_ON_BOUND to closeOnBound))
    }

    fun showProfile(activity: Activity) {
        open(activity, ProfileFragment::class.java)
    }

    fun showSwitchAccount(activity: Activity, options: SwitchAccountOptions) {
        start(activity, AccountActivity.MODE_SWITCH, firstLoginPage(options.savedAccounts),
            bundleOf(AccountActivity.EXTRA_OPTIONS to options))
    }

    fun showDeleteAccount(activity: Activity) {
        open(activity, DeleteAccountFragment::class.java)
    }

    internal fun showLogin(activity: Activity) {
        open(activity, LoginFragmentAbroad::class.java)
    }

    /** The page that takes the code mailed to the e-mail. */
    internal fun showVerifyCode(activity: Activity, email: String) {
        open(activity, VerifyCodeFragment::class.java, bundleOf(EXTRA_EMAIL to email))
    }

    private fun firstLoginPage(savedAccounts: Boolean): Class<out Fragment> =
        if (savedAccounts && AutoLoginUtil.getAutoLoginUsers().isNotEmpty()) AutoLoginFragment::class.java
        else LoginFragmentAbroad::class.java

    private fun open(activity: Activity?, page: Class<out Fragment>, args: Bundle = Bundle()) {
        when (activity) {
            null -> return
            is AccountActivity -> activity.showPage(page, args)
            else -> start(activity, AccountActivity.MODE_PAGES, page, args)
        }
    }

    private fun start(activity: Activity, mode: Int, page: Class<out Fragment>, args: Bundle) {
        activity.startActivity(Intent(activity, AccountActivity::class.java)
            .putExtra(AccountActivity.EXTRA_MODE, mode)
            .putExtra(AccountActivity.EXTRA_PAGE, page.name)
            .putExtra(AccountActivity.EXTRA_ARGS, args))
    }
}
