package com.galnotra.sdk.webkit.bridge

import android.content.Context
import org.json.JSONObject

/** A native method a page can call by name (LLWebView.injectJSMethod); msgSender replies to it. */
fun interface JSBridgeFunc {
    fun onCall(context: Context, params: JSONObject, msgSender: JSMsgSender)
}
