/*
 * Registers one PgsGameStatsService under the GameStatsService interface, so later lookups by that
 * interface find it. The service is bound to the SDK lifecycle coroutine scope and to a provider
 * that reads the current top activity each time it is called.
 */
package com.galnotra.sdk.gamestats.pgs

import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.gamestats.internal.GameStatsService
import com.galnotra.sdk.lifecycle.SDKUIState
import java.util.concurrent.atomic.AtomicBoolean

/**
 * PGS 游戏数据统计模块加载器。
 *
 * [load] 只生效一次：创建 [PgsGameStatsService] 并以 `pgs_game_stats` 注册为 [GameStatsService]。
 */
class PgsGameStatsModuleLoader : ModuleLoader {

    private companion object {
        private const val TAG = "PgsGameStats"
        /**
         * The guard is kept in the companion object, so one flag is shared by every loader
         * instance in the process.
         */
        private val loaded = AtomicBoolean(false)
    }

    override fun load(context: SDKContext) {
        // compareAndSet lets exactly one caller flip false to true and go on, even across threads;
        // every later call returns without registering a second provider.
        if (!loaded.compareAndSet(false, true)) {
            LLog.w(TAG, "module already loaded; skip re-registration (SDK re-init is not supported)")
            return
        }
        val service = PgsGameStatsService(
            scope = context.lifecycle.lifecycleScope,
            activityProvider = { SDKUIState.instance.topActivity },
        )
        ServiceManager.instance.put(
            ServiceProvider(
                interfaceClass = GameStatsService::class.java,
                tag = "pgs_game_stats",
                service = service,
            ),
        )
    }
}
