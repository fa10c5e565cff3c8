package com.galnotra.sdk.gamestats

import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.gamestats.internal.GameStatsService

/**
 * LLHGameStats - 游戏数据统计上报（对接 Google Play Games Services）。
 *
 * 调用方直接传 Map，SDK 内部转 PGS SDK 原语。
 *
 * ## 调用规范
 *
 * 1. **主线程回调**：从任意线程调用均可；[GameStatsReportCallback.onResult] 在主线程投递。
 * 2. **生命周期**：调用入口即使未初始化 / 未登录也不会抛异常；统一通过回调返回错误码
 *    （参见 [GameStatsReportCallback.onResult] 契约）。
 * 3. **进度类事件 (`progressUpdate`)**：必须走 [reportProgress]，SDK 强制以入参 `currentProgress` 覆盖
 *    `currentProgress` 字段（`extraProperties` 中的同名 key 会被丢弃）。
 * 4. **`extraProperties` / `properties`**：`null` -> 视作空 Map。
 */
object LLHGameStats {

    private const val TAG = "LLHGameStats"
    private const val MSG_NOT_READY = "game stats service not ready; SDK not initialized yet"
    /**
     * Handler bound to the main looper, so rejections posted by deliver reach onResult on the main
     * thread even when the caller is on a background thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun getService(): GameStatsService? =
        ServiceManager.instance.get(GameStatsService::class.java)

    /**
     * 上报关卡进度事件（对应 PGS 事件 `progressUpdate`）。
     *
     * @param currentProgress  当前进度值（对应 Event 字段 `currentProgress`）。
     * @param extraProperties  可选扩展属性；SDK 自动写入 `currentProgress` 字段，**不要**在此键中重复传。
     * @param callback         可选回调；[GameStatsReportCallback.onResult] 在主线程投递。
     *
     * 契约：见 [GameStatsReportCallback.onResult] / 类级 KDoc 第 2/3/4 条。
     */
    @JvmStatic
    @JvmOverloads
    fun reportProgress(
        currentProgress: Long,
        extraProperties: Map<String, Any>? = null,
        callback: GameStatsReportCallback? = null,
    ) {
        // The service is looked up on every call. It stays null until the module loader has
        // registered it, and that case is reported as -13.
        val svc = getService()
        if (svc == null) {
            LLog.w(TAG, "reportProgress rejected: $MSG_NOT_READY")
            deliver(callback, -13, MSG_NOT_READY)
            return
        }
        // Null extras become an empty map because the service interface only accepts non-null
        // maps.
        svc.reportProgress(currentProgress, extraProperties ?: emptyMap(), callback)
    }

    /**
     * 上报用户自定义事件。
     *
     * @param eventName       业务自定义事件名（必填，去除首尾空白后非空；对应 Event 字段 `name`）。
     * @param properties      可选事件属性；SDK 不自动写入任何字段。
     * @param callback        可选回调；[GameStatsReportCallback.onResult] 在主线程投递。
     *
     * **保留事件名：**[eventName] 使用 `"progressUpdate"`（即 [reportProgress] 使用的事件）时，
     * SDK **不会**强制覆盖 `currentProgress` 字段（区别于 [reportProgress]），仅 W 日志提示"应使用 reportProgress()"。
     *
     * 契约：见 [GameStatsReportCallback.onResult] / 类级 KDoc 第 2/4 条。
     */
    @JvmStatic
    @JvmOverloads
    fun reportEvent(
        eventName: String?,
        properties: Map<String, Any>? = null,
        callback: GameStatsReportCallback? = null,
    ) {
        // Null, empty and whitespace-only names all collapse to "" (for example "  " becomes "").
        // They are rejected with -5 before the service lookup, so a bad name reports -5 even when
        // the SDK is not initialized.
        val name = eventName?.trim().orEmpty()
        if (name.isEmpty()) {
            LLog.w(TAG, "reportEvent rejected: eventName is null or blank")
            deliver(callback, -5, "eventName is null or blank")
            return
        }
        val svc = getService()
        if (svc == null) {
            LLog.w(TAG, "reportEvent rejected: $MSG_NOT_READY, event=$name")
            deliver(callback, -13, MSG_NOT_READY)
            return
        }
        svc.reportEvent(name, properties ?: emptyMap(), callback)
    }

    /**
     * Every rejection from this object reports success=false. With no callback, nothing is posted.
     */
    private fun deliver(callback: GameStatsReportCallback?, errCode: Int, msg: String) {
        if (callback == null) return
        mainHandler.post { callback.onResult(false, errCode, msg) }
    }
}
