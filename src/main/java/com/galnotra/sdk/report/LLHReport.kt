/*
 * Builds device, account and config parameter maps and JSON for reporting, and forwards client
 * logs and DAP events to ReporterCenter. When DouYinManager reports a valid cloud-game session,
 * cloud device info overrides or adds to the local device fields. getCloudDeviceInfo is the source
 * for those values and is called afresh at every access, with no caching. The account service is
 * looked up through ServiceManager on every read, so user-derived fields become empty strings when
 * there is no service or no user.
 */
package com.galnotra.sdk.report

import android.content.Context
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.douyin.DouYinManager
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.report.ReporterCenter
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.report.dap.DAPEvent
import com.galnotra.sdk.report.dap.DAPPurchaseEvent
import com.galnotra.sdk.report.dap.DapBaseEvent
import com.galnotra.sdk.report.purchase.PurchaseReportManager
import org.json.JSONObject

object LLHReport {
    private const val TAG: String = "LLHReport"
    /**
     * Public and mutable; embeddedAdsSDK hands out this same instance, so every caller shares its
     * contents.
     */
    var validAds:MutableList<Int> = mutableListOf()
    private val accountService:AccountService?
    get() = ServiceManager.instance.get(AccountService::class.java, null)

    // Cloud id is "<appId>_<appUid>" of the current user, empty when nobody is logged in
    private fun getDyCloudid(): String {
        return if (accountService?.currentUser == null) "" else "${SDKConfig.configParams.appId}_${accountService?.currentUser?.appUid}"
    }

    fun getCloudDeviceInfo(): JSONObject {
        var jsonObject = JSONObject()
        if (DouYinManager.douYinCloudGameIsValid()) {
            // A valid session with no device info from DouYinManager falls back to os_type
            // "android", blank ids and the cloud id, so later optString reads of keys like imei or
            // caid yield "".
            jsonObject = if (DouYinManager.getCloudDeviceInfo() == null) {
                JSONObject().put("os_type", "android")
                    .put("android_id", "")
                    .put("idfa", "")
                    .put("ip", "")
                    .put("dycloudid", getDyCloudid())
            } else {
                try {
                    // JSONObject.put returns the object it was called on, so the object from
                    // DouYinManager itself gains the "dycloudid" key and is returned; any
                    // exception yields an empty object instead.
                    DouYinManager.getCloudDeviceInfo()!!.put("dycloudid", getDyCloudid())
                } catch (e: Exception) {
                    LLog.re(TAG, "Get Device Info Exception", e)
                    JSONObject()
                }
            }
        }
        // Outside a valid cloud-game session this stays empty, so callers that read keys with
        // optString get "".
        return jsonObject
    }

    // Same as the cloud device info, but every key except "dycloudid" gets a "douyin_" prefix
    fun getDapCloudDeviceInfo(): JSONObject {
        val jsonObject = JSONObject()
        LLog.reportTraceLog(TAG, "dapCloudDeviceInfo = ${getCloudDeviceInfo()}")
        // Example: {"os_type":"android","dycloudid":"1_2"} becomes
        // {"douyin_os_type":"android","dycloudid":"1_2"}; the source object is rebuilt for the
        // log, the key loop and each key read.
        for (key in getCloudDeviceInfo().keys()) {
            val value = getCloudDeviceInfo().get(key)
            if (key == "dycloudid") {
                jsonObject.put(key, value)
            } else {
                jsonObject.put("douyin_$key", value)
            }
        }
        return jsonObject
    }

    fun getSLSTagParam(context: Context): MutableMap<String, String> {
        LLog.d(TAG, "getSLSTagParam")
        // Starts from ReporterCenter's map and overwrites entries only in a cloud session; the
        // cloud idfa fills both idfa and real_idfa, and os_type fills os_type, os and os_name.
        val params = ReporterCenter.getInstance().getSLSTagParam(context)
        if (DouYinManager.douYinCloudGameIsValid()) {
            params["device_ext"] = JSONObject().put("dycloudid", getDyCloudid()).toString()
            params["idfa"] = getCloudDeviceInfo().optString("idfa")
            params["real_idfa"] = getCloudDeviceInfo().optString("idfa")
            params["imei"] = getCloudDeviceInfo().optString("imei")
            params["os_type"] = getCloudDeviceInfo().optString("os_type")
            params["os"] = getCloudDeviceInfo().optString("os_type")
            params["os_name"] = getCloudDeviceInfo().optString("os_type")
            params["ip"] = getCloudDeviceInfo().optString("ip")
        }
        return params
    }

    fun getSLSCommonParam(): MutableMap<String, String> {
        LLog.d(TAG, "getSLSCommonParam")
        val params = ReporterCenter.getInstance().getSLSCommonParam()
        if (DouYinManager.douYinCloudGameIsValid()) {
            params["device_ext"] = JSONObject().put("dycloudid", getDyCloudid()).toString()
            // Only android_id and device_ext are replaced here; every other common parameter keeps
            // ReporterCenter's value.
            params["android_id"] = getCloudDeviceInfo().optString("android_id")
        }
        return params
    }

    fun sendClientLog(type: String?, content: HashMap<String, String>?) {
        // A null or blank type, or a null or empty map, is dropped with an error log and nothing
        // is queued.
        if (type.isNullOrBlank() || content.isNullOrEmpty()) {
            LLog.e(TAG, "sendClientLog, type or content is null")
            return
        }
        LLog.d(TAG, "sendClientLog, type = $type")
        // The send runs on the short-task executor, so this method returns before the log is
        // delivered.
        ThreadManager.getInstance().getShortTaskExecutor().execute {
            ReporterCenter.getInstance().sendClientLog(type, content)
        }
    }

    fun sendDAPEvent(event: DapBaseEvent) {
        if (event is DAPPurchaseEvent) {
            LLog.d(TAG, "sendDAPEvent, name = ${event.eventName}, currency = ${event.currency}, revenue = ${event.revenue}")
            // With this flag set, the purchase event is neither logged through
            // PurchaseReportManager nor passed to ReporterCenter.
            if (SDKConfig.configParams.isReportPurchaseFromDap) {
                LLog.d(TAG, "dap report purchase event, return")
                return
            }
            // Without the flag, the purchase is logged here and the event still falls through to
            // ReporterCenter below.
            PurchaseReportManager.reportDapPurchaseLog(
                "mmp_report", "v1", event.currency, event.revenue, "")
        } else if (event is DAPEvent) {
            LLog.d(TAG, "sendDAPEvent, name = ${event.eventName}, params = ${event.params}")
        }
        // Reached by plain DAPEvents and by other DapBaseEvent subtypes, the latter without a
        // debug log.
        ReporterCenter.getInstance().sendDAPEvent(event)
    }

    fun getGameServerReportParams(context: Context): MutableMap<String, String> {
        LLog.d(TAG, "getGameServerReportParams")
        val params = mutableMapOf<String, String>()
        // Precedence is cloud game, then HarmonyOS, then "android"; a cloud object lacking os_type
        // also gives "android".
        val os = when {
            DouYinManager.douYinCloudGameIsValid() -> {
                getCloudDeviceInfo().optString("os_type", "android")
            }
            DeviceUtils.isHarmonyOS() -> {
                "harmony"
            }
            else -> {
                "android"
            }
        }
        params["game_id"] = SDKConfig.configParams.gameId
        params["pkg"] = SDKConfig.configParams.packName
        params["channel"] = SDKConfig.configParams.channelId
        params["android_id"] = if (DouYinManager.douYinCloudGameIsValid()) getCloudDeviceInfo().optString("android_id", "") else DeviceUtils.getAndroidId(context)
        params["google_aid"] = DeviceUtils.getGoogleAdIdFromCache(context)
        params["os"] = os
        params["os_version"] = DeviceUtils.getOSVersion()
        // A null versionName or package manager gives "".
        params["app_version"] = context.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""
        params["device_model"] = DeviceUtils.getDeviceModel()
        params["language"] = DeviceUtils.getLilithLanguageCode(SDKConfig.locale)
        params["lilith_id"] = accountService?.currentUser?.userInfo?.lilithId ?: ""
        params["sdk_region"] = accountService?.currentUser?.userInfo?.sdkServerRegion ?: ""
        params["sdk_version"] = AndroidResConfig.getConfigValue(context, "lilith_sdk_version_name", String::class.java, "") ?: ""
        params["os_type"] = os
        params["open_id"] = accountService?.currentUser?.userInfo?.gmOpenId  ?: ""
        // Cloud-only extras; caid reads "" from the fallback object, which never sets it.
        if (DouYinManager.douYinCloudGameIsValid()) {
            params["device_ext"] = JSONObject().put("dycloudid", getDyCloudid()).toString()
            params["idfa"] = getCloudDeviceInfo().optString("idfa")
            params["caid"] = getCloudDeviceInfo().optString("caid")
        }
        return params
    }


    fun embeddedAdsSDK(): MutableList<Int> {
        return validAds
    }
}
