/*
 * Moves the SDK from Initialized to Configured by fetching the parkway configuration for the
 * configured environment and loading it into the runtime. The whole sequence runs inside one
 * lifecycle transaction. Configuring is set before the fetch, and Configured is set only at the
 * end, together with the fetched set.
 */
package com.galnotra.sdk.bloc

import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.vip.LilithVip
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier
import com.galnotra.sdk.parkway.GetParkwayConfigException
import com.galnotra.sdk.parkway.ParkwayConfigManager
import com.galnotra.sdk.presetdata.PresetDataManager

class ParkWayConfigBLoC(
    private val sdkLifecycle: SDKLifecycleNotifier,
    private val configuration: LLHConfiguration) {

    private val TAG = "ParkWayConfigBLoC"

    @Throws(GetParkwayConfigException::class)
    suspend fun initParkWayConfig(): Result<Unit> {
        val envId = configuration.envId
        LLog.d(TAG, "initParkWayConfig: $envId")

        // 当前SDK已完成配置，则跳过本次配置
        if (sdkLifecycle.lifecycleState >= SDKLifecycle.State.Configured) {
            return Result.success(Unit)
        }

        return sdkLifecycle.runTransaction {
            checkState(SDKLifecycle.State.Initialized, "SDK not initialized.")
            setCurrentState(SDKLifecycle.State.Configuring, configuration)
            val configSet = ParkwayConfigManager.getConfig(envId)
            // Remote polling is scheduled only after the initial config has been fetched for this
            // environment.
            ParkwayConfigManager.scheduleRemoteConfigPolling()
            val parkWayConfig = configSet.parkwayConfig
            val reportJsonConfig = configSet.reportConfig
            val instance = SDKRuntime.getInstance()
            PresetDataManager.notifyInitFinish()
            LilithVip.init()
            instance.initParkWaySwitch(instance.writableConfigInfo, parkWayConfig)
            instance.initConfigInfo(instance.configParmsInfo, parkWayConfig)
            instance.initReportJsonInfo(instance.configParmsInfo, reportJsonConfig)
            AppUtils.showDebugInfo(instance.applicationContext)
            // This is the last step, so the runtime switches, config and report info are already
            // filled when Configured is announced.
            setCurrentState(SDKLifecycle.State.Configured, configSet)
        }.onFailure {
            LLog.e(TAG, "initParkWayConfig error", it)
        }
    }
}
