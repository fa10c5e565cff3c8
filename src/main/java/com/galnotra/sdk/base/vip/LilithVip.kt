package com.galnotra.sdk.base.vip

import com.galnotra.sdk.common.util.LLog

/** The VIP module: started once the config is fetched. */
object LilithVip {
    @Volatile
    var isInitialized = false
        private set

    fun init() {
        isInitialized = true
        LLog.d("LilithVip", "init")
    }
}
