/*
 * Provides one account service that reads the current user from UserManager, binds an e-mail to
 * that user and sends verification codes. bind registers a one-shot observer on the internal
 * Observables before asking BindHandler to send the request. The observer is therefore listening
 * before any reply for command 7 can arrive, and it reports the matching reply to the caller's
 * callback. sendCode posts an asynchronous HTTPS request and maps its outcome to a CallResult.
 */
package com.galnotra.sdk.account

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.base.handler.BindHandler
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.interfaces.account.BindFailResult
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback

/** Gives the SDK's account service. */
object AccountServiceFactory {
    /**
     * Created once with the object, so every getInstance() caller shares one AccountServiceImpl.
     */
    private val service = AccountServiceImpl()

    @JvmStatic
    fun getInstance(): AccountService = service
}

private class AccountServiceImpl : AccountService {
    override val currentUser: User?
        get() = UserManager.getInstance().currentUser

    override fun bind(activity: Activity, params: EmailLoginParams, callback: ResultCallback<Unit, BindFailResult>) {
        // With no current user, bind fails at once with ERR_NO_USER; no observer is added and no
        // request is sent.
        val user = currentUser
            ?: return callback.onComplete(CallResult.Error(ERR_NO_USER, "no current user", BindFailResult()))
        // The uid and token identify the current user. The e-mail goes as "player_id" together
        // with its "code", and "type" and "auth_type" are sent as the fixed strings "1" and "0".
        val request = hashMapOf("app_uid" to user.appUid.toString(), "app_token" to user.appToken, "type" to "1",
            "auth_type" to "0", "player_id" to params.account, "code" to params.code)
        // BindHandler tells every observer of command 7; this one waits for the reply to its own request
        Observables.getInternal().addObserver(object : BaseObserver() {
            // args is read as [0] success, [1] error code and [2] the request attrs. Messages for
            // other commands, and binds for another e-mail or code, return without removing the
            // observer. So with two binds pending for a@x and b@y, each callback hears only its
            // own reply.
            override fun onUpdate(msgId: Int, args: Array<Any?>?) {
                val attrs = args?.getOrNull(2) as? Map<*, *>
                if (msgId != CMD_BIND || attrs?.get("player_id") != params.account || attrs["code"] != params.code) return
                // The observer removes itself before calling back, so the callback runs at most
                // once for this bind.
                Observables.getInternal().deleteObserver(this)
                if (args[0] == true) {
                    callback.onComplete(CallResult.Success(Unit))
                } else {
                    // The error code is taken from args[1] and passed to the callback unchanged.
                    callback.onComplete(CallResult.Error(args[1] as Int, "bind failed", BindFailResult()))
                }
            }
        }, 10)
        // The user's name travels in the request's extra bundle, not in the request map.
        HandlerFactory.get(BindHandler::class.java).accountBind(request, Bundle().apply { putString("user_name", user.name) })
    }

    override fun sendCode(email: String, type: SendCodeType, scene: SendCodeScene,
                          callback: ResultCallback<SendCodeResult, SendCodeResult>) {
        // Enum names are sent lower-cased, so a constant named ABC_DEF is sent as "abc_def".
        val params = mapOf("player_id" to email, "type" to type.name.lowercase(), "scene" to scene.name.lowercase())
        // The request path is looked up in CMD_FILE_MAP under command 2.
        HttpsEngine.getInstance().postHttpsRequestAsync(Constants.HttpsConstants.CMD_FILE_MAP[CMD_SEND_CODE], params, null) { success, errCode, _, result, _ ->
            if (success) {
                callback.onComplete(CallResult.Success(SendCodeResult()))
            } else {
                // optString gives "" for a reply without "msg"; "network error" is used only when
                // there is no result object at all.
                callback.onComplete(CallResult.Error(errCode, result?.optString("msg") ?: "network error", SendCodeResult()))
            }
        }
    }

    companion object {
        /**
         * CMD_BIND is the command whose Observables messages bind() waits for; CMD_SEND_CODE
         * selects the path for sendCode.
         */
        const val CMD_BIND = 7
        const val CMD_SEND_CODE = 2
        /** No current user to bind to. */
        const val ERR_NO_USER = 10020002
    }
}
