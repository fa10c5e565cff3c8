package com.galnotra.sdk.base

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ConfigParmsInfo
import org.json.JSONObject

/**
 * The SDK's runtime state: the application context, the parkway switches and the configuration.
 */
class SDKRuntime private constructor() {
    lateinit var applicationContext: Context

    /** True once the SDK is inited with its application. */
    val isReady: Boolean get() = this::applicationContext.isInitialized

    /** The parkway switches by name, as the fetched config turns them on or off. */
    val writableConfigInfo: MutableMap<String, Boolean> = HashMap()

    val configParmsInfo: ConfigParmsInfo get() = SDKConfig.configParams

    fun initParkWaySwitch(switches: MutableMap<String, Boolean>, parkwayConfig: JSONObject) {
        val config = parkwayConfig.optJSONObject("parkway_switch") ?: return
        config.keys().forEach { switches[it] = config.optBoolean(it) }
    }

    fun initConfigInfo(info: ConfigParmsInfo, parkwayConfig: JSONObject) {
        info.readParkwayConfig(parkwayConfig)
    }

    fun initReportJsonInfo(info: ConfigParmsInfo, reportConfig: JSONObject) {
        reportJsonInfo = reportConfig
    }

    /** The report part of the fetched config. */
    var reportJsonInfo: JSONObject = JSONObject()
        private set

    companion object {
        private val sInstance = SDKRuntime()

        @JvmStatic
        fun getInstance(): SDKRuntime = sInstance
    }
}
