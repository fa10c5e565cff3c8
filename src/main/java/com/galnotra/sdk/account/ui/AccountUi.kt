package com.galnotra.sdk.account.ui

import androidx.fragment.app.Fragment
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.AccountServiceFactory
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.error.IComplexError
import com.galnotra.sdk.common.error.SendCodeError
import com.galnotra.sdk.core.async.SimpleResultCallback

// What the account pages share: errors, codes, server requests and replies.

/** The account server's commands of the pages (paths in Constants.HttpsConstants.CMD_FILE_MAP). */
internal const val CMD_RESET_PASSWORD = 8
internal const val CMD_DELETE_ACCOUNT = 9

/** A login or sign-in the person cancelled: nothing to show. */
internal const val ERR_CANCELLED = -20

/** Shows an error to the person through the SDK's error handler. */
internal fun showAccountError(code: Int, msg: String?, error: IComplexError? = null) {
    LilithSDK.getInstance().sdkContext.errorHandler.handleCommonError(code, msg, error)
}

/** Mails a verification code to the e-mail for the scene; then runs once it is sent, else the error shows. */
internal fun sendEmailCode(email: String, scene: SendCodeScene, then: () -> Unit) {
    AccountServiceFactory.getInstance().sendCode(email, SendCodeType.EMAIL, scene,
        object : SimpleResultCallback<SendCodeResult, SendCodeResult>() {
            override fun onSuccess(result: SendCodeResult) = then()

            override fun onError(code: Int, message: String, ext: SendCodeResult) = showAccountError(code, message, SendCodeError)
        })
}

/** Posts a request of an account command; onReply gets 0 or the error code, and the server's message. */
internal fun postAccount(cmd: Int, params: Map<String, String>, onReply: (code: Int, msg: String?) -> Unit) {
    HttpsEngine.getInstance().postHttpsRequestAsync(Constants.HttpsConstants.CMD_FILE_MAP[cmd], params, null) { success, errCode, _, result, _ ->
        onReply(if (success) 0 else errCode, result?.optString("msg"))
    }
}

/** Calls onReply once, with the args of the first reply to cmd that matches; returns the observer waiting for it. */
internal fun awaitReply(cmd: Int, matches: (Array<Any?>) -> Boolean, onReply: (Array<Any?>) -> Unit): BaseObserver {
    val observer = object : BaseObserver() {
        override fun onUpdate(msgId: Int, args: Array<Any?>?) {
            if (msgId != cmd || args == null || !matches(args)) return
            Observables.getInternal().deleteObserver(this)
            onReply(args)
        }
    }
    Observables.getInternal().addObserver(observer, 10)
    return observer
}

/** Back to the page below, or closes the host when this is its first page. */
internal fun Fragment.closePage() {
    if (!isAdded) return
    if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack() else requireActivity().finish()
}

