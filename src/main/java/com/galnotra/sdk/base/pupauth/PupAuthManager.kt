package com.galnotra.sdk.base.pupauth

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.SDKObserver
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog

/**
 * The authorization popup: after each login (or switch) the server may name a social account for
 * the user to authorize (POST /pupauth/pending); the registered callback then hears
 * onReadyShow(social), and startPupAuthActivity opens the popup for it.
 */
object PupAuthManager {
    private const val TAG = "PupAuthManager"

    /** The social accounts the popup can authorize, by the server's name. */
    internal val SOCIALS = mapOf("google" to LoginType.TYPE_GOOGLE_LOGIN)

    @Volatile
    private var callback: PupAuthNotifyCallback? = null

    /** The social the server named after the last login, until it is authorized. */
    @Volatile
    private var pendingSocial: String? = null

    private val loginObserver = object : SDKObserver() {
        override fun onLoginFinish(uid: Long, token: String?, loginType: LoginType?, sessionId: String?) =
            checkPending(uid, token)

        override fun onSwitchAccountFinish(uid: Long, token: String?, loginType: LoginType?) =
            checkPending(uid, token)
    }

    /** The callback hears each social the server names after a login of this SDK. */
    fun registerPupAuthCallback(callback: PupAuthNotifyCallback) {
        this.callback = callback
        LilithSDK.getInstance()?.addSDKObserver(loginObserver)
    }

    /** Opens the popup for the social named after the last login; nothing when none waits. */
    fun startPupAuthActivity(activity: Activity?) {
        val social = pendingSocial ?: return
        activity?.startActivity(Intent(activity, PupAuthActivity::class.java).putExtra(PupAuthActivity.EXTRA_SOCIAL, social))
    }

    internal fun onAuthorized(social: String) {
        if (pendingSocial == social) pendingSocial = null
    }

    private fun checkPending(uid: Long, token: String?) {
        pendingSocial = null
        val params = mapOf("app_uid" to uid.toString(), "app_token" to token.orEmpty())
        HttpsEngine.getInstance().postHttpsRequestAsync("/pupauth/pending", params, null) { success, errCode, data, _, _ ->
            val social = data?.optString("social").orEmpty()
            if (!success) {
                LLog.w(TAG, "pending check failed: $errCode")
            } else if (social.isNotEmpty()) {
                pendingSocial = social
                callback?.onReadyShow(social)
            }
        }
    }
}
