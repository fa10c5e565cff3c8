/*
 * Builds and sends a pay-sign request on the SDK lifecycle scope, then reports the outcome through
 * a Callback. sendPaySignRequest merges preset pay data, network parameters, caller info, account
 * credentials and device identifiers into one string map. It looks up the command-40 URL and
 * suspends in realRequestSign until the HTTPS engine's listener answers. Cancellation is rethrown
 * without any callback, while every other failure becomes onFail.
 */
package com.galnotra.sdk.payment.helper

import android.os.Bundle
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.HttpsConstants
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * 支付前签名请求助手
 */
class PaySignRequestHelper(private val mSDKContext: SDKContext) :
    BaseProtoHandler() {
    /**
     * success and errCode come straight from the listener, and data or result may be null when the
     * response carries none.
     */
    data class PaySignResult(
        val success: Boolean,
        val errCode: Int,
        val data: JSONObject? = null,
        val result: JSONObject? = null
    )

    /**
     * onSuccess is called for any completed request, even one whose PaySignResult.success is
     * false, so callers must check that flag.
     */
    interface Callback {
        fun onSuccess(result: PaySignResult)
        fun onFail(errCode: Int, errMsg: String)
    }

    private val TAG = "PaySignRequestHelper"

    /** 仅发送支付前签名请求 **/
    fun sendPaySignRequest(
        info: Map<String, String>,
        extra: Bundle? = null,
        callback: Callback
    ): Job {
        // The returned Job lets the caller cancel the request, and the lifecycle scope's own
        // cancellation also ends it.
        return mSDKContext.lifecycle.lifecycleScope.launch {
            try {
                // Later puts overwrite earlier ones, so caller info beats preset and network
                // values. The fixed fields below beat everything, so info["quantity"]="3" is still
                // sent as "1".
                val attrs = HashMap(
                    PresetDataManager.getPresetData(
                        LLHLogPresetDataType.PAY
                    )
                )
                val network =
                    mSDKContext.httpsEngine.getRequestParamsWrapper().wrapRequestParams(null)
                if (network != null) attrs.putAll(network)
                attrs.putAll(info)
                // A missing AccountService and a missing current user both fail with -3, and
                // nothing is sent.
                val accountService =
                    ServiceManager.getInstance()[AccountService::class.java] ?: run {
                        callback.onFail(-3, "ERR_LOGIN_STATE_INVALID");
                        return@launch
                    }
                val userInfo = accountService.currentUser ?: run {
                    callback.onFail(-3, "ERR_LOGIN_STATE_INVALID");
                    return@launch
                }
                attrs["app_uid"] = userInfo.appUid.toString()
                attrs["app_token"] = userInfo.appToken
                attrs["plat_type"] = "1"
                attrs["quantity"] = "1"
                attrs["exponent"] = "2"
                val deviceId = DeviceUtils.getAndroidId(mSDKContext.requireApplication())
                // Blank identifiers are left out of the request rather than sent empty.
                if (deviceId.isNotBlank()) attrs["device_id2"] = deviceId
                val googleADid = DeviceUtils.getGoogleAdId(mSDKContext.requireApplication())
                if (googleADid.isNotBlank()) attrs["device_id1"] = googleADid
                // 40: pay sign command
                val url = HttpsConstants.CMD_FILE_MAP[40]
                // With no URL mapped for command 40, the call fails with -1 before any network
                // call.
                if (url.isNullOrBlank()) {
                    callback.onFail(-1, "CMD_PAY_SIGN url empty");
                    return@launch
                }
                val result = realRequestSign(url, attrs, extra)
                callback.onSuccess(result)
            } catch (e: Exception) {
                // The exception is rethrown so cancellation reaches the coroutine machinery, and
                // no callback fires.
                if (e is CancellationException) {
                    LLog.d(TAG, "sendPaySignRequest canceled")
                    throw e
                } else {
                    LLog.e(TAG, "sendPaySignRequest error", e)
                    callback.onFail(-1, e.message ?: "unknown error")
                }
            }
        }
    }
    
    /**
     * Turns the engine's asynchronous listener into a suspend call, resuming once with whatever
     * onComplete receives.
     */
    private suspend fun realRequestSign(
        url: String,
        payInfo: Map<String, String>,
        extra: Bundle? = null
    ): PaySignResult = suspendCancellableCoroutine { continuation ->
        mSDKContext.httpsEngine.postHttpsJsonRequestAsync(
            url,
            payInfo,
            extra,
            ProtoRequestListener(
                40,
                payInfo,
                object : BaseProtoHandler.ProtoResultListener {
                    override fun onComplete(
                        cmd: Int,
                        requestAttrs: Map<String, String>?,
                        extra: Bundle?,
                        success: Boolean,
                        errCode: Int,
                        data: JSONObject?,
                        result: JSONObject?
                    ) {
                        // Resumes on both success and failure, so HTTP-level errors reach the
                        // caller as a result rather than an exception.
                        continuation.resume(PaySignResult(success, errCode, data, result))
                    }
                }
            )
        )
    }

    /**
     * Left empty because responses are handled by the ProtoResultListener passed in
     * realRequestSign.
     */
    override fun onReceive(
        cmd: Int,
        requestAttrs: Map<String, String>,
        extra: Bundle?,
        bSuccess: Boolean,
        errCode: Int,
        data: JSONObject?
    ) {
        // 不需要实现，PaySignRequestHelper只负责主动请求，响应通过ProtoResultListener处理
    }
}
