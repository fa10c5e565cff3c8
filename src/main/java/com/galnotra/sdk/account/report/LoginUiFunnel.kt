package com.galnotra.sdk.account.report

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.launch

/**
 * The login funnel, reported as "account_login_funnel" log records with a step: the game calls
 * login, the login page shows, a login starts and ends.
 */
object LoginUiFunnel {
    @JvmStatic
    fun callLogin() {
        report("call_login", HashMap())
    }

    /** page: which login page (1: e-mail and third-party login). */
    @JvmStatic
    fun showLoginPage(page: Int) {
        report("show_login_page", hashMapOf("page" to page.toString()))
    }

    internal fun report(step: String, params: HashMap<String, String>) {
        params["step"] = step
        LLog.uploadLogWithRootNewFormat("account_login_funnel", "info", "Account", params)
    }
}

/** Reports each login of the page's Login (start, success or failure with its code) while owner lives. */
fun reportAccLoginFunnel(login: Login, owner: LifecycleOwner) {
    owner.lifecycleScope.launch {
        login.events.collect { event ->
            val params = hashMapOf("login_type" to event.loginType.name, "switch" to login.switching.toString())
            when (event) {
                is Login.Event.Started -> LoginUiFunnel.report("login_start", params)
                is Login.Event.Finished -> {
                    params["code"] = event.code.toString()
                    LoginUiFunnel.report(if (event.code == 0) "login_success" else "login_fail", params)
                }
            }
        }
    }
}
