/*
 * getConfig fetches an env's config on the IO dispatcher and keeps the result as current.
 * scheduleRemoteConfigPolling then refetches that env every 30 minutes on one daemon thread and
 * applies the new parkway and report parts to SDKRuntime on the UI handler. Polling does nothing
 * until a first fetch has set current. Both paths share fetch, which turns request failures into
 * code -2 and any non-zero ret into an exception with the server's code.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class GetParkwayConfigException(val code: Int, message: String) : Exception(message)

/**
 * Fetches the parkway configuration of an env from the config server named by the setting
 * `lilith_sdk_config_host`, and refreshes it while the app runs.
 */
object ParkwayConfigManager {
    private const val TAG = "ParkwayConfigManager"
    private const val POLL_MINUTES = 30L

    class ConfigSet(val envId: String, val parkwayConfig: JSONObject, val reportConfig: JSONObject)

    @Volatile
    private var current: ConfigSet? = null
    private var poller: ScheduledExecutorService? = null

    @Throws(GetParkwayConfigException::class)
    suspend fun getConfig(envId: String): ConfigSet = withContext(Dispatchers.IO) { fetch(envId) }

    private fun fetch(envId: String): ConfigSet {
        val context = SDKRuntime.getInstance().applicationContext
        val host = AndroidResConfig.getConfigValue(context, "lilith_sdk_config_host", String::class.java, "")
        val reply = try {
            HttpsEngine.getInstance().postSync(host + "/config/get", mapOf("env_id" to envId), false)
        } catch (e: Exception) {
            throw GetParkwayConfigException(-2, "config request failed: $e")
        }
        // A reply without ret counts as -1 and fails like any non-zero ret. For example, ret 1003
        // throws with code 1003 and the reply's msg.
        val ret = reply.optInt("ret", -1)
        if (ret != 0) {
            throw GetParkwayConfigException(ret, reply.optString("msg"))
        }
        // Missing data or report sections become empty objects, so a successful reply never leaves
        // ConfigSet fields null.
        val data = reply.optJSONObject("data") ?: JSONObject()
        return ConfigSet(envId, data, data.optJSONObject("report") ?: JSONObject()).also { current = it }
    }

    /** Refetches the current env's config every half hour; a failed refresh keeps the last one. */
    @Synchronized
    fun scheduleRemoteConfigPolling() {
        // This check runs under the same lock as the rest of the method, so repeated calls start
        // at most one poller.
        if (poller != null) return
        poller = Executors.newSingleThreadScheduledExecutor { Thread(it, TAG).apply { isDaemon = true } }.also {
            it.scheduleWithFixedDelay({
                // While no config has been fetched yet, this round is skipped but the schedule
                // keeps running.
                val envId = current?.envId ?: return@scheduleWithFixedDelay
                try {
                    val set = fetch(envId)
                    ThreadManager.getUIHandler().post {
                        val runtime = SDKRuntime.getInstance()
                        runtime.initParkWaySwitch(runtime.writableConfigInfo, set.parkwayConfig)
                        runtime.initConfigInfo(runtime.configParmsInfo, set.parkwayConfig)
                        runtime.initReportJsonInfo(runtime.configParmsInfo, set.reportConfig)
                    }
                } catch (e: GetParkwayConfigException) {
                    LLog.w(TAG, "config refresh failed: ${e.message}")
                }
            }, POLL_MINUTES, POLL_MINUTES, TimeUnit.MINUTES)
        }
    }
}
