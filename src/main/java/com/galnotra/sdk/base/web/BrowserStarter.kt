package com.galnotra.sdk.base.web

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Opens the SDK's full-screen web page. */
object BrowserStarter {

    /** Opens params.url in an SDKFullScreenWebActivity styled and oriented by params. */
    @JvmStatic
    fun startWebView(context: Context, params: WebViewParams) {
        val intent = Intent(context, SDKFullScreenWebActivity::class.java)
            .putExtra(FullScreenWebActivity.EXTRA_PARAMS, params)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
