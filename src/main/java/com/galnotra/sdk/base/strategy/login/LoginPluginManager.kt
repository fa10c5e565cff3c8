package com.galnotra.sdk.base.strategy.login

import android.app.Activity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy
import com.galnotra.sdk.common.constant.LoginType

/**
 * Creates the login plug-in strategy of a login type: Google sign-in for the Google type; no
 * strategy (null) for the others.
 */
class LoginPluginManager private constructor() {

    private val strategies: Map<LoginType, Class<out BaseLoginStrategy>> = mapOf(
        LoginType.TYPE_GOOGLE_LOGIN to GoogleLoginStrategy::class.java
    )

    /** The types that have a strategy (the login page shows one icon each). */
    val loginTypes: Set<LoginType>
        get() = strategies.keys

    fun getLoginStrategy(activity: Activity, type: LoginType, listener: BaseLoginStrategy.PreLoginListener): BaseLoginStrategy? =
        BaseLoginStrategy.createStrategy(LilithSDK.getInstance()?.sdkContext, activity, type, strategies[type], listener)

    companion object {
        private val sInstance = LoginPluginManager()

        fun getInstance(): LoginPluginManager = sInstance
    }
}
