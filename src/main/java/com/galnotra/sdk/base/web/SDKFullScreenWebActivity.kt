package com.galnotra.sdk.base.web

import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.galnotra.sdk.base.ActivityRecord
import com.galnotra.sdk.base.js.SDKWebBizHandler
import com.galnotra.sdk.webkit.LLWebBizHandler

/**
 * The SDK's full-screen web page (BrowserStarter opens it; the cashier and the forum extend it):
 * a [FullScreenWebActivity] that can hide the system bars, answers its pages' biz calls with
 * [SDKWebBizHandler] and is recorded in ActivityRecord (LilithSDK.closeSDKUI closes it).
 */
open class SDKFullScreenWebActivity : FullScreenWebActivity() {

    private var hideSystemUIRequested = false

    /** Hides the status and navigation bars (swipe shows them for a while); call before onCreate. */
    fun setHideSystemUI(hide: Boolean) {
        hideSystemUIRequested = hide
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityRecord.getInstance().add(this)
        if (hideSystemUIRequested) {
            WindowCompat.getInsetsController(window, window.decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    override fun createBizHandler(): LLWebBizHandler? = SDKWebBizHandler(this)

    override fun onDestroy() {
        ActivityRecord.getInstance().remove(this)
        super.onDestroy()
    }
}
