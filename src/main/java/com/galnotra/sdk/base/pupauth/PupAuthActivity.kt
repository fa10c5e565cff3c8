package com.galnotra.sdk.base.pupauth

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galnotra.sdk.R
import com.galnotra.sdk.account.base.handler.BindHandler
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.base.strategy.login.LoginPluginManager

/**
 * The authorization popup: names the social account with Authorize and Later. Authorize signs in
 * to it through its login strategy (gathering its credentials without logging in) and binds it to
 * the current user, then closes; Later closes.
 */
@NotifyLifeCycle
class PupAuthActivity : BaseActivity(), BaseLoginStrategy.PreLoginListener {
    private lateinit var social: String
    private lateinit var message: TextView
    private var strategy: BaseLoginStrategy? = null
    private var bindObserver: BaseObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lilith_sdk_activity_pup_auth)
        social = intent.getStringExtra(EXTRA_SOCIAL).orEmpty()
        strategy = PupAuthManager.SOCIALS[social]?.let { LoginPluginManager.getInstance().getLoginStrategy(this, it, this) }
        message = findViewById(R.id.lilith_sdk_pup_auth_message)
        message.text = getString(R.string.lilith_sdk_pup_auth_tips, strategy?.loginName ?: social)
        findViewById<View>(R.id.lilith_sdk_pup_auth_authorize).setOnClickListener {
            strategy?.startActionReAuth(ACTION_BIND, null) ?: showFailure(ERR_NO_STRATEGY)
        }
        findViewById<View>(R.id.lilith_sdk_pup_auth_later).setOnClickListener { finish() }
    }

    /** The strategy has the social account's credentials: bind them to the current user. */
    override fun onSuccess(errCode: Int, loginInfo: Map<String, String>, strategy: BaseLoginStrategy) {
        val user = UserManager.getInstance().currentUser ?: return showFailure(ERR_NO_USER)
        val params = HashMap(loginInfo)
        params["app_uid"] = user.appUid.toString()
        params["app_token"] = user.appToken
        bindObserver = object : BaseObserver() {
            override fun onUpdate(msgId: Int, args: Array<Any?>?) {
                val attrs = args?.getOrNull(2) as? Map<*, *>
                if (msgId != CMD_BIND || attrs?.get("player_id") != params["player_id"]) return
                Observables.getInternal().deleteObserver(this)
                if (args?.getOrNull(0) == true) {
                    PupAuthManager.onAuthorized(social)
                    finish()
                } else {
                    showFailure(args?.getOrNull(1) as? Int ?: -1)
                }
            }
        }.also { Observables.getInternal().addObserver(it, 10) }
        HandlerFactory.get(BindHandler::class.java).accountBind(params,
            Bundle(strategy.extraInfo).apply { putString("user_name", user.name) })
    }

    override fun onFail(errCode: Int, loginInfo: Map<String, String>?, strategy: BaseLoginStrategy) = showFailure(errCode)

    private fun showFailure(errCode: Int) {
        message.text = getString(R.string.lilith_sdk_pup_auth_fail, errCode)
    }

    override fun onDestroy() {
        bindObserver?.let { Observables.getInternal().deleteObserver(it) }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_SOCIAL = "social"
        private const val CMD_BIND = 7
        /** The strategy action id of this pre-login: an authorization to bind. */
        private const val ACTION_BIND = 7
        /** No strategy for the social account. */
        private const val ERR_NO_STRATEGY = 10026000
        /** No logged-in user to bind to. */
        private const val ERR_NO_USER = 10020002
    }
}
