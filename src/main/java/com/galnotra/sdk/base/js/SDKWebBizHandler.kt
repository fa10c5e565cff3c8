/*
 * Bridges calls from a web page shown in a FullScreenWebActivity to SDK account, customer service,
 * mini program, reporting and game messaging features. The activity is held weakly, and most
 * handlers first resolve it and do nothing once it has been collected. getBizInfo routes a named
 * query to a private builder whose map goes back to the page, with null for unknown names or a
 * lost activity. Messages for the game are parsed here and forwarded through
 * LLHJSCommunicationManager. checkUrlValid decides whether the current page receives the common
 * request parameters.
 */
package com.galnotra.sdk.base.js

import android.content.pm.ActivityInfo
import android.os.Build
import androidx.activity.ComponentActivity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.NotchUtils
import com.galnotra.sdk.gamekit.miniprogram.MiniProgramManager
import com.galnotra.sdk.report.LLHReport
import com.galnotra.sdk.webkit.LLWebBizHandler
import com.galnotra.sdk.webkit.LLWebMiniProConfig
import com.galnotra.sdk.webkit.LLWebUIConfig
import java.lang.ref.WeakReference
import java.net.URL
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

open class SDKWebBizHandler(activity: FullScreenWebActivity) : LLWebBizHandler {
    private val TAG = "SDKWebBizHandler"

    /**
     * Weak so the handler does not keep the web activity alive; the activity passed into each
     * override is a separate argument, used only by openWebView to start the new page.
     */
    private val _activityRef: WeakReference<FullScreenWebActivity>? = WeakReference(activity)

    override fun openWebView(activity: ComponentActivity, url: String, uiConfig: LLWebUIConfig) {
        _activityRef?.get()?.let { contextActivity ->
            val params = WebViewParams(url).apply {
                // Orientation comes from the held activity, so the new page opens in the same
                // orientation; the header and close button flags invert the hide settings.
                orientation = contextActivity.currentOrientation()
                isShowHeader = !uiConfig.isHideHeader
                showCloseBtn = !uiConfig.isHideCloseBtn
                title = uiConfig.title
            }
            BrowserStarter.startWebView(activity, params)
        }
    }

    override fun openBindView(activity: ComponentActivity) {
        _activityRef?.get()?.let { contextActivity ->
            LilithSDK.getInstance().startBindAccount(contextActivity)
        }
    }

    override fun openSwitchAccountView(activity: ComponentActivity) {
        _activityRef?.get()?.let { contextActivity ->
            LilithSDK.getInstance().showSwitchAccount(contextActivity)
        }
    }

    override fun openPassView(activity: ComponentActivity) {
        _activityRef?.get()?.let { contextActivity ->
            LilithSDK.getInstance().switchOrLinkAccount(contextActivity)
        }
    }

    override fun openPSP(activity: ComponentActivity, ext: JSONObject?) {
        // Marks the request with source 2 only when ext is present.
        ext?.put("source", 2)
        LilithSDK.getInstance().setCustomerServiceDebug(SDKConfig.isDebug)
        LilithSDK.getInstance().showCustomerServicePage(ext.toString())
    }

    override fun startQRCodeScanner(activity: ComponentActivity) {
        _activityRef?.get()?.let { contextActivity ->
            LilithSDK.getInstance().startScanLogin(contextActivity)
        }
    }

    override fun openMiniProgram(activity: ComponentActivity, config: LLWebMiniProConfig) {
        // The mini program result callback only logs the extra data; nothing is returned to the
        // page.
        _activityRef?.get()?.let { contextActivity ->
            MiniProgramManager.startMiniProgram(
                MiniProReq(config.appId, config.path, config.state)
            ) { callbackType, extraData ->
                // 小程序状态回调
                LLog.d(TAG, "redirect2MP extraData = $extraData")
            }
        }
    }

    override fun report(activity: ComponentActivity, content: String) {
        LLog.d(TAG, "report, content = $content")
        try {
            // A missing event_name or custom_content becomes an empty string through optString;
            // malformed JSON is caught and logged, so nothing is uploaded.
            val reportData = JSONObject(content)
            val eventName = reportData.optString("event_name")
            val customContent = reportData.optString("custom_content")
            LogReporterFactory.getInstance()
                .uploadLogWithCustomContent(eventName, "", customContent, 0, false)
        } catch (ex: Exception) {
            LLog.e(TAG, "report exception ", ex)
        }
    }

    override fun notifyEvent(activity: ComponentActivity, eventName: String) {
    }

    override fun sendCommandsToGame(content: String?) {
        LLog.d(TAG, "sendGameData, content = $content")
        try {
            content?.let { data ->
                val gameData = JSONObject(data)
                // The SDK UI is closed before the content is forwarded, and a missing content
                // field is forwarded as an empty string; null content does nothing.
                if (gameData.optBoolean("close_page")) {
                    LilithSDK.getInstance().closeSDKUI()
                }
                LLHJSCommunicationManager.notifyGame(gameData.optString("content"))
            }
        } catch (ex: Exception) {
            // Malformed JSON ends here at debug level, so the game receives nothing.
            LLog.d(TAG, "sendCommandsToGame exception", ex)
        }
    }

    override suspend fun getBizInfo(
        activity: ComponentActivity,
        func: String
    ): Map<String, Any>? {
        // Each known name maps to one builder; any other name returns null.
        return when (func) {
            "getSLSTrackingParams" -> {
                getReportInfo()
            }

            "getSystemInfo" -> {
                getSystemInfo()
            }

            "getCommonInfo" -> {
                getCommonInfo()
            }

            "getUserInfo" -> {
                getUserInfo()
            }

            else -> {
                null
            }
        }
    }

    private suspend fun getUserInfo(): Map<String, Any>? {
        val activity = _activityRef?.get() ?: return null
        // fetchUserInfo runs on the main dispatcher, and the caller suspends until it returns.
        return withContext(Dispatchers.Main) {
            fetchUserInfo(activity, this@SDKWebBizHandler)
        }
    }

    private fun getSystemInfo(): Map<String, Any>? {
        val activity = _activityRef?.get() ?: return null
        val params = mutableMapOf<String, Any>(
            "gameName" to
                    activity.getString(R.string.app_name),
            "gameDisplayName" to AppUtils.getAppName(activity).orEmpty(),
            "packageName" to activity.packageName,
            "gameId" to SDKConfig.configParams.gameId,
            "lang" to SDKConfig.locale.language,
            "envId" to SDKConfig.envId,
            "appVersion" to AppUtils.getVersionCode(activity),
            "sdkVersion" to AppUtils.getSDKVersionName(activity).orEmpty(),
            "statusBarHeight" to NotchUtils.getStatusBarHeight(activity)
        )
        params["brand"] = Build.BRAND
        params["model"] = Build.MODEL
        params["osType"] = "Android"
        // osVersion is the integer API level, not the release name.
        params["osVersion"] = Build.VERSION.SDK_INT
        params["deviceName"] = DeviceUtils.getUserDeviceName()
        // Portrait and sensor portrait map to portrait; landscape, sensor landscape and reverse
        // landscape map to landscape. Any other value, including reverse portrait and unspecified,
        // falls back to portrait.
        params["deviceOrientation"] = when (activity.currentOrientation()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT -> {
                "portrait"
            }

            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> {
                "landscape"
            }

            else -> {
                "portrait"
            }
        }
        return params
    }

    private fun getCommonInfo(): Map<String, Any>? {
        val activity = _activityRef?.get() ?: return null
        var currUrl = activity.currentUrl
        // Common parameters are returned only for a non-blank current URL whose host passes
        // checkUrlValid; otherwise the page gets null.
        if (!currUrl.isNullOrBlank() && checkUrlValid(currUrl)) {
            val params =
                HttpsEngine.getInstance().requestParamsWrapper.wrapRequestParams(null) as MutableMap<String, Any>
            // The SDK host list is serialized as JSON array text, so hosts a.com and b.com become
            // the string ["a.com","b.com"].
            params["park_svr"] = org.json.JSONArray(SDKConfig.configParams.sdkHostList).toString()
            return params
        }
        return null
    }

    private fun getReportInfo(): Map<String, Any> {
        val sls = mutableMapOf<String, Any>()
        // 先添加通用参数
        val commonParams = LLHReport.getSLSCommonParam()
        // Common parameters go in first, so a tag parameter with the same key overwrites them; tag
        // parameters are skipped when SDKConfig.context is null.
        sls.putAll(commonParams)
        // 打点相关所需参数
        SDKConfig.context?.let {
            val reportParams = LLHReport.getSLSTagParam(it)
            sls.putAll(reportParams)
        }
        return sls
    }

    fun checkUrlValid(url: String): Boolean {
        // 判断渗透地址合法性
        try {
            val checkWebUrlList = SDKConfig.configParams.webUrlList

            // An empty or missing allow list accepts every URL without parsing it.
            if (checkWebUrlList.isNullOrEmpty()) {
                return true
            }

            for (baseUrl in checkWebUrlList) {
                LLog.d(TAG, "checkUrlValid: $baseUrl")
                if (Pattern.compile(".*"
                        + baseUrl
                        .split("\\.".toRegex())
                        .dropLastWhile({ it.isEmpty() })
                        .joinToString(separator = "") { "\\." + it })
                        .matcher(URL(url).host)
                        .matches()
                ) {
                    return true
                }
            }
        } catch (e: Exception) {
            // A malformed URL or pattern throws, is logged here, and the check returns false.
            LLog.e(TAG, "checkUrlValid error!",e)
        }
        return false
    }
}
