package com.galnotra.sdk.base.config

import android.content.Context
import com.galnotra.sdk.base.model.ConfigParmsInfo
import java.util.Locale

/**
 * The SDK's settings: the fetched configuration, the app context, area, debug flag, env and locale.
 */
object SDKConfig {
    var configParams: ConfigParmsInfo = ConfigParmsInfo()
    var context: Context? = null
    var isForeign: Boolean = true
    var isDebug: Boolean = false
    var envId: String = ""
    var locale: Locale = Locale.getDefault()

    /** For Kotlin callers that write the getter call. */
    @JvmName("configParamsFn")
    fun getConfigParams(): ConfigParmsInfo = configParams
}
