package com.galnotra.sdk.account.ui.login

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.galnotra.sdk.account.base.handler.LoginHandler
import com.galnotra.sdk.account.ui.ERR_CANCELLED
import com.galnotra.sdk.account.ui.awaitReply
import com.galnotra.sdk.account.ui.showAccountError
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.EmailCodeError
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The logins the pages of one host start: by e-mail + code or password, by a saved account's
 * token, or by a third party (its LoginPluginManager strategy gathers the credentials first).
 * LoginHandler logs in and, on success, sends the result broadcast, which closes the pages; a
 * failure shows through the SDK's error handler and the page stays. switching: the host's page
 * is switch account. Each attempt is told in [events].
 */
class Login(val activity: FragmentActivity, val switching: Boolean) {

    /** One login attempt: started, then finished with code 0 (logged in) or its error code. */
    sealed class Event(val loginType: LoginType) {
        class Started(loginType: LoginType) : Event(loginType)
        class Finished(loginType: LoginType, val code: Int) : Event(loginType)
    }

    private val mEvents = MutableSharedFlow<Event>(extraBufferCapacity = 16)
    val events: SharedFlow<Event> = mEvents

    private var loading: Dialog? = null
    private var pendingReply: BaseObserver? = null

    private val preLoginListener = object : BaseLoginStrategy.PreLoginListener {
        override fun onSuccess(errCode: Int, loginInfo: Map<String, String>?, strategy: BaseLoginStrategy) {
        }

        override fun onFail(errCode: Int, loginInfo: Map<String, String>?, strategy: BaseLoginStrategy) {
            finish(strategy.type, errCode)
        }
    }

    fun byEmailAndCode(email: String, code: String) {
        start(DirectLoginStrategy(activity, LoginType.TYPE_EMAIL_LOGIN, preLoginListener),
            mapOf("player_id" to email, "code" to code))
    }

    fun byEmailAndPass(email: String, pass: String) {
        start(DirectLoginStrategy(activity, LoginType.TYPE_EMAIL_LOGIN, preLoginListener),
            mapOf("player_id" to email, "pass" to pass))
    }

    fun byToken(user: AutoLoginUser) {
        start(DirectLoginStrategy(activity, user.loginType, preLoginListener),
            mapOf("app_uid" to user.appUid.toString(), "app_token" to user.appToken))
    }

    fun byThirdParty(type: LoginType) {
        start(LoginPluginManager.getInstance().getLoginStrategy(activity, type, preLoginListener) ?: return, emptyMap())
    }

    private fun start(strategy: BaseLoginStrategy, loginInfo: Map<String, String>) {
        mEvents.tryEmit(Event.Started(strategy.type))
        loading = activity.showLoading("", false, 0L)
        pendingReply = awaitReply(LoginHandler.CMD_LOGIN, { it.getOrNull(4) === strategy }) { args ->
            finish(strategy.type, if (args[0] == true) 0 else args[1] as Int)
        }
        strategy.setLoginInfo(loginInfo).startLogin()
    }

    private fun finish(type: LoginType, code: Int) {
        pendingReply?.let { Observables.getInternal().deleteObserver(it) }
        pendingReply = null
        loading?.dismiss()
        loading = null
        mEvents.tryEmit(Event.Finished(type, code))
        if (code != 0 && code != ERR_CANCELLED) {
            showAccountError(code, activity.getString(R.string.lilith_sdk_login_fail), EmailCodeError)
        }
    }

    /** A login whose credentials the page already has: straight on to LoginHandler. */
    private class DirectLoginStrategy(activity: Activity, type: LoginType, listener: PreLoginListener) :
        BaseLoginStrategy(activity, type, listener) {
        override fun doPreLogin(loginInfoMap: MutableMap<String, String>) {
            notifyPreLoginFinish(true, 0, loginInfoMap)
        }
    }
}
