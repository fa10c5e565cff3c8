/*
 * Runs an email login screen with a code-login panel, a password-login panel and a row of
 * third-party login icons. On view creation, setupViews wraps the email and password fields,
 * chooses the tips text from the SDK config, and wires the two switch buttons that toggle the
 * panels. If the activity-scoped view model holds a login object, setupViews hands it and the
 * views to the three login modules. onResponsiveConfigChanged re-applies sizes, paddings, margins
 * and backgrounds resolved for a new configuration. onSwitchAccount returns the screen to the code
 * panel with an empty email.
 */
package com.galnotra.sdk.account.ui

import android.content.res.Configuration
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.report.LoginUiFunnel
import com.galnotra.sdk.account.report.reportAccLoginFunnel
import com.galnotra.sdk.account.ui.login.LoginByEmailAndCode
import com.galnotra.sdk.account.ui.login.LoginByEmailAndPass
import com.galnotra.sdk.account.ui.login.LoginByThirdParty
import com.galnotra.sdk.account.ui.view.EmailInput
import com.galnotra.sdk.account.ui.view.PasswordInput
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.getValue
import com.galnotra.sdk.biz.account_ui.R

/**
 * Fragment inflates the constructor's layout, so every view looked up below already exists once
 * onViewCreated runs.
 */
class LoginFragmentAbroad : Fragment(R.layout.lilith_sdk_login_abroad), ResponsiveRefreshable, AndroidExtensions by AndroidExtensionsImpl() {

    companion object {
        private const val TAG = "AbroadLoginFragment"
    }

    /**
     * Scoped to the host activity, so this instance is shared with other fragments of that
     * activity; its login may be null, in which case setupViews attaches no login modules.
     */
    private val viewModel by activityViewModels<LoginViewModel>()
    /**
     * Re-read from SDKConfig on every access rather than stored, so it always reflects the current
     * config.
     */
    private val configParams: ConfigParmsInfo
        get() = SDKConfig.getConfigParams()

    // Typed lookup through the cached view finder
    private inline fun <reified T : View> findViewByIdCached(id: Int): T =
        findViewByIdCached(this, id, T::class.java)

    /**
     * Only defers to the default handling; per-configuration restyling of views happens in
     * onResponsiveConfigChanged.
     */
    override fun onResponsiveDialogWidthChanged(configuration: Configuration) {
        super.onResponsiveDialogWidthChanged(configuration)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so a recreated view gets fresh listeners, fresh input
        // wrappers and new login modules.
        setupViews()

        // Apply responsive hint text size
        findViewByIdCached<EditText>(R.id.emailEditText).applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)
        // Sets the initial hint size; onResponsiveConfigChanged later re-applies the same
        // dimension through refreshHintTextSize for the new configuration.
        findViewByIdCached<EditText>(R.id.passwordEditText).applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)
    }

    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        // Returns early when the fragment currently has no view, so a configuration callback never
        // touches missing views.
        val view = view ?: return
        // Built from the new configuration, so every dimension and drawable below comes from
        // resources matching it rather than from the view's current context.
        val resolver = ResponsiveResolver(view.context, newConfig)

        // Email form section
        findViewByIdCached<ConstraintLayout>(R.id.emailInputLayout).refreshBackground(R.drawable.lilith_sdk_login_input_bg, resolver)
        findViewByIdCached<ConstraintLayout>(R.id.emailInputLayout).refreshPaddingHorizontal(R.dimen.lilith_sdk_profile_mobile_space_xxl, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        findViewByIdCached<ConstraintLayout>(R.id.emailInputLayout).refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        findViewByIdCached<EditText>(R.id.emailEditText).refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        findViewByIdCached<EditText>(R.id.emailEditText).refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        findViewByIdCached<TextView>(R.id.tipsText).refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        findViewByIdCached<TextView>(R.id.tipsText).refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_base, resolver)
        findViewByIdCached<Button>(R.id.submitCodeButton).refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        findViewByIdCached<Button>(R.id.submitCodeButton).refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        findViewByIdCached<Button>(R.id.submitCodeButton).refreshBackground(R.drawable.lilith_sdk_login_btn_primary, resolver)
        findViewByIdCached<Button>(R.id.submitCodeButton).refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        findViewByIdCached<Button>(R.id.switchToPasswordButton).refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        // Only the bottom padding is replaced, using a pixel size from the resolver's resources;
        // start, top and end keep their current values, and relative padding keeps start and end
        // tied to layout direction.
        findViewByIdCached<Button>(R.id.switchToPasswordButton).setPaddingRelative(
            findViewByIdCached<Button>(R.id.switchToPasswordButton).paddingStart,
            findViewByIdCached<Button>(R.id.switchToPasswordButton).paddingTop,
            findViewByIdCached<Button>(R.id.switchToPasswordButton).paddingEnd,
            resolver.resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_lg),
        )

        // Login icons grid
        val loginIcons = findViewByIdCached<LinearLayout>(R.id.loginIcons)
        // Covers only the children present right now; a child added after this pass keeps its size
        // and margins until the next configuration change.
        val buttonCount = loginIcons.childCount
        for (i in 0 until buttonCount) {
            val button = loginIcons.getChildAt(i)
            button.refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_lg, resolver)
            button.refreshMarginHorizontal(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        }

        // Password form section
        findViewByIdCached<ConstraintLayout>(R.id.passwordInputLayout).refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        findViewByIdCached<ConstraintLayout>(R.id.passwordInputLayout).refreshBackground(R.drawable.lilith_sdk_login_input_bg, resolver)
        findViewByIdCached<ConstraintLayout>(R.id.passwordInputLayout).refreshPaddingHorizontal(R.dimen.lilith_sdk_profile_mobile_space_xxl, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        findViewByIdCached<ConstraintLayout>(R.id.passwordInputLayout).refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        findViewByIdCached<EditText>(R.id.passwordEditText).refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, resolver)
        findViewByIdCached<EditText>(R.id.passwordEditText).refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        findViewByIdCached<Button>(R.id.submitPasswordButton).refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        findViewByIdCached<Button>(R.id.submitPasswordButton).refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        findViewByIdCached<Button>(R.id.submitPasswordButton).refreshBackground(R.drawable.lilith_sdk_login_btn_primary, resolver)
        findViewByIdCached<Button>(R.id.submitPasswordButton).refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        (findViewByIdCached<Button>(R.id.switchToCodeButton).parent as View).refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
    }

    private fun setupViews() {
        // Both wrappers are shared: the email wrapper feeds the code module, the password module
        // and the forgot-password action.
        val emailInput = EmailInput(findViewByIdCached<EditText>(R.id.emailEditText), findViewByIdCached<ImageView>(R.id.clearButton))
        val passwordInput = PasswordInput(findViewByIdCached<EditText>(R.id.passwordEditText), findViewByIdCached<ImageButton>(R.id.passwordToggle))

        // Reports the page display to the login funnel once per view setup.
        LoginUiFunnel.showLoginPage(1)

        val tipsText = findViewByIdCached<TextView>(R.id.tipsText)
        tipsText.setText(
            if (SDKConfig.getConfigParams().isForbiddenLoginOrRegister()) {
                R.string.lilith_sdk_new_login_account_content_forbidden
            } else {
                R.string.lilith_sdk_new_login_account_content
            }
        )

        // Configure switch buttons
        findViewByIdCached<Button>(R.id.switchToPasswordButton).apply {
            // OR keeps every flag the text already had and adds underline; calling this twice
            // leaves the flags unchanged.
            paintFlags = findViewByIdCached<Button>(R.id.switchToPasswordButton).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // Hides the code panel and shows the password panel; text already entered in either
            // panel's fields stays as it is.
            doOnClick {
                findViewByIdCached<LinearLayout>(R.id.loginByCodePanel).isVisible = false
                findViewByIdCached<LinearLayout>(R.id.loginByPasswordPanel).isVisible = true
            }
        }

        // Mirror of the switch above, returning from the password panel to the code panel.
        findViewByIdCached<Button>(R.id.switchToCodeButton).doOnClick {
            findViewByIdCached<LinearLayout>(R.id.loginByPasswordPanel).isVisible = false
            findViewByIdCached<LinearLayout>(R.id.loginByCodePanel).isVisible = true
        }

        // Forgot password button
        findViewByIdCached<Button>(R.id.forgotPasswordButton).doOnClick {
            // Passes the email currently typed, so the forgot-password flow starts from what the
            // user entered.
            AccountNavigator.showForgetPassword(activity, emailInput.editText.getValue())
        }

        // Initialize login logic modules
        viewModel.login?.let { login ->
            reportAccLoginFunnel(login, viewLifecycleOwner)
            // The module instances are not kept in fields; each receives the same login object
            // along with the views it drives.
            LoginByEmailAndCode(
                login,
                emailInput,
                findViewByIdCached<Button>(R.id.submitCodeButton),
            )

            // Uses the same email wrapper as the code module, so both login paths read one email
            // field.
            LoginByEmailAndPass(
                login,
                emailInput,
                passwordInput,
                findViewByIdCached<Button>(R.id.submitPasswordButton),
            )
            // Gets the icon container that onResponsiveConfigChanged resizes child by child.
            LoginByThirdParty(
                login,
                findViewByIdCached<LinearLayout>(R.id.loginIcons),
            )
        }
    }

    /**
     * Called when switching account, to reset login state
     */
    fun onSwitchAccount() {
        // Restores the code panel as the visible one, whichever panel was showing before.
        findViewByIdCached<LinearLayout>(R.id.loginByCodePanel).isVisible = true
        findViewByIdCached<LinearLayout>(R.id.loginByPasswordPanel).isVisible = false
        // Only the email is cleared; the password field keeps any text it holds.
        findViewByIdCached<EditText>(R.id.emailEditText).setText("")
    }
}
