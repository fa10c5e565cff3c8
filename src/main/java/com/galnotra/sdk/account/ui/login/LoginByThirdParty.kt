/*
 * Builds the row of third-party login buttons. For each login type the plugin manager reports, in
 * its order, it adds a button only when ICONS maps that type to a drawable and label. A tap starts
 * that login through the shared Login. Types without an entry are skipped.
 */
package com.galnotra.sdk.account.ui.login

import android.util.TypedValue
import android.widget.Button
import android.widget.LinearLayout
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

/** One button (its plain shape and name) per third-party login the SDK has a strategy for; a tap logs in with it. */
class LoginByThirdParty(login: Login, iconContainer: LinearLayout) {

    /**
     * Only the Google type is mapped, so any other type the plugin manager reports gets no button.
     */
    companion object {
        /** The shape and name of each third-party type. */
        private val ICONS = mapOf(
            LoginType.TYPE_GOOGLE_LOGIN to (R.drawable.lilith_sdk_login_icon_google to R.string.lilith_sdk_google_login_name),
        )
    }

    init {
        val resources = iconContainer.resources
        // Each button is size by size pixels with margin at both ends, so neighbours sit two
        // margins apart.
        val size = resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_icon_size_lg)
        val margin = resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_xs)
        for (type in LoginPluginManager.getInstance().loginTypes) {
            val (icon, name) = ICONS[type] ?: continue
            val button = Button(iconContainer.context)
            button.setBackgroundResource(icon)
            button.text = resources.getString(name)
            button.isAllCaps = false
            button.setPadding(0, 0, 0, 0)
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.lilith_sdk_profile_mobile_font_size_base))
            button.setTextColor(resources.getColorStateList(R.color.lilith_sdk_login_icon_text, null))
            button.doOnClick { login.byThirdParty(type) }
            iconContainer.addView(button, LinearLayout.LayoutParams(size, size).apply {
                marginStart = margin
                marginEnd = margin
            })
        }
    }
}
