package com.galnotra.sdk.account.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast

/**
 * The host of the account pages (fragments). It starts on the page of its intent; a page opened
 * from a page goes on top (back returns). It sets the Login of its mode on the LoginViewModel,
 * puts the login page in switch mode when switching (onSwitchAccount, then the options), and
 * tells responsive pages of configuration changes. In login mode, leaving the first page tells
 * the game that the login was cancelled. Activity results reach the SDK (Google sign-in).
 */
@NotifyLifeCycle
class AccountActivity : BaseActivity() {

    companion object {
        const val EXTRA_MODE = "mode"
        const val EXTRA_PAGE = "page"
        const val EXTRA_ARGS = "args"
        const val EXTRA_OPTIONS = "switch_options"
        /** Pages without a login of their own (bind, profile, delete). */
        const val MODE_PAGES = 0
        const val MODE_LOGIN = 1
        const val MODE_SWITCH = 2
    }

    private val viewModel by viewModels<LoginViewModel>()
    private val mode get() = intent.getIntExtra(EXTRA_MODE, MODE_PAGES)
    private var screenWidthDp = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.login = Login(this, mode == MODE_SWITCH)
        setContentView(R.layout.lilith_sdk_activity_account)
        screenWidthDp = resources.configuration.screenWidthDp
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is LoginFragmentAbroad && mode == MODE_SWITCH) {
                    f.onSwitchAccount()
                    @Suppress("DEPRECATION")
                    (intent.getBundleExtra(EXTRA_ARGS)?.getSerializable(EXTRA_OPTIONS) as? AccountNavigator.SwitchAccountOptions)
                        ?.let { applyOptions(v, it) }
                }
            }
        }, false)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.accountPages, newPage(intent.getStringExtra(EXTRA_PAGE)!!, intent.getBundleExtra(EXTRA_ARGS)))
                .commit()
        }
    }

    /** Shows the page on top of the current one. */
    internal fun showPage(page: Class<out Fragment>, args: Bundle) {
        supportFragmentManager.beginTransaction().add(R.id.accountPages, newPage(page.name, args))
            .addToBackStack(null).commit()
    }

    private fun newPage(className: String, args: Bundle?): Fragment =
        supportFragmentManager.fragmentFactory.instantiate(classLoader, className).apply { arguments = args }

    private fun applyOptions(page: View, options: AccountNavigator.SwitchAccountOptions) {
        page.findViewById<View>(R.id.loginIcons).isVisible = options.thirdParty
        page.findViewById<View>(R.id.forgotPasswordButton).isVisible = options.forgotPassword
        page.findViewById<View>(R.id.switchToPasswordButton).isVisible = options.emailPassword
        page.findViewById<View>(R.id.switchToCodeButton).isVisible = options.emailCode
        if (!options.emailCode) {
            page.findViewById<View>(R.id.loginByCodePanel).isVisible = false
            page.findViewById<View>(R.id.loginByPasswordPanel).isVisible = options.emailPassword
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val widthChanged = newConfig.screenWidthDp != screenWidthDp
        screenWidthDp = newConfig.screenWidthDp
        supportFragmentManager.fragments.filterIsInstance<ResponsiveRefreshable>().forEach {
            if (widthChanged) it.onResponsiveDialogWidthChanged(newConfig)
            it.onResponsiveConfigChanged(newConfig)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mode == MODE_LOGIN && supportFragmentManager.backStackEntryCount == 0) {
            CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(this, LoginType.TYPE_NONE, ERR_CANCELLED)
        }
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }
}
