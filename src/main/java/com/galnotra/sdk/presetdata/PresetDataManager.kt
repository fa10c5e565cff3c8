package com.galnotra.sdk.presetdata

import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils

enum class LLHLogPresetDataType {
    ACCOUNT,
    PAY
}

/**
 * The fields every account or pay request and report carries: app, game, channel, device.
 */
object PresetDataManager {
    @Volatile
    var isInitFinished = false
        private set

    /** Called once the config is fetched, so the app's ids are known. */
    fun notifyInitFinish() {
        isInitFinished = true
    }

    fun getPresetData(type: LLHLogPresetDataType): Map<String, String> {
        val context = SDKRuntime.getInstance().applicationContext
        val config = SDKConfig.configParams
        return mapOf(
            "app_id" to config.appId,
            "game_id" to config.gameId,
            "channel_id" to config.channelId,
            "android_id" to DeviceUtils.getAndroidId(context),
            "device_model" to DeviceUtils.getDeviceModel(),
            "os_version" to DeviceUtils.getOSVersion(),
            "sdk_version" to AppUtils.getSDKVersionName(context).orEmpty()
        )
    }
}
