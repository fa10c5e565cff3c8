package com.galnotra.sdk.account

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.interfaces.account.BindFailResult
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.ResultCallback

/** The account service (in ServiceManager): the current user, binding an e-mail, sending codes. */
interface AccountService {
    val currentUser: User?

    /** Binds the e-mail (account) to the current user with the code sent to it. */
    fun bind(activity: Activity, params: EmailLoginParams, callback: ResultCallback<Unit, BindFailResult>)

    /** Sends a verification code to the e-mail for the scene. */
    fun sendCode(email: String, type: SendCodeType, scene: SendCodeScene,
                 callback: ResultCallback<SendCodeResult, SendCodeResult>)
}
