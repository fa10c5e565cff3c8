package com.galnotra.sdk.gamekit.miniprogram

import android.content.Intent
import android.net.Uri
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.common.util.LLog

/** Opens WeChat mini programs through WeChat's app link (weixin://dl/business/). */
object MiniProgramManager {
    private const val TAG = "MiniProgramManager"

    /** callbackType: WeChat took the link (extraData: the request's state). */
    const val CALLBACK_LAUNCHED = 0

    /** callbackType: no WeChat on the device (extraData: null). */
    const val CALLBACK_WECHAT_ABSENT = 1

    /** Opens req's mini program; callback hears whether WeChat took it. */
    @JvmStatic
    fun startMiniProgram(req: MiniProReq, callback: (callbackType: Int, extraData: String?) -> Unit) {
        val context = SDKRuntime.getInstance().applicationContext
        val link = Uri.parse("weixin://dl/business/").buildUpon().appendQueryParameter("appid", req.appId)
        req.path?.let { link.appendQueryParameter("path", it) }
        req.state?.let { link.appendQueryParameter("query", "state=" + Uri.encode(it)) }
        val intent = Intent(Intent.ACTION_VIEW, link.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) == null) {
            LLog.w(TAG, "WeChat is not installed, cannot open mini program ${req.appId}")
            callback(CALLBACK_WECHAT_ABSENT, null)
            return
        }
        context.startActivity(intent)
        callback(CALLBACK_LAUNCHED, req.state)
    }
}
