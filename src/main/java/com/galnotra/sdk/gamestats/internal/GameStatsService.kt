/*
 * Declares the two report operations that the public entry point delegates to after it resolves an
 * implementation through the service manager. By then, a null map from the caller has already been
 * replaced with an empty one.
 */
package com.galnotra.sdk.gamestats.internal

import com.galnotra.sdk.gamestats.GameStatsReportCallback

/**
 * 游戏统计上报内部服务接口。
 *
 * 由 [com.galnotra.sdk.gamestats.pgs.PgsGameStatsService] 实现并在
 * [com.galnotra.sdk.gamestats.pgs.PgsGameStatsModuleLoader.load] 中注册到 [com.galnotra.sdk.base.spi.ServiceManager]。
 * 公开入口 [com.galnotra.sdk.gamestats.LLHGameStats] 通过 `ServiceManager.get(GameStatsService::class.java)`
 * 取出后委托调用。
 */
interface GameStatsService {
    /**
     * Implementations receive a non-null map that may be empty, and a callback that may be null.
     */
    fun reportProgress(
        currentProgress: Long,
        extraProperties: Map<String, Any>,
        callback: GameStatsReportCallback?,
    )

    fun reportEvent(
        eventName: String,
        properties: Map<String, Any>,
        callback: GameStatsReportCallback?,
    )
}
