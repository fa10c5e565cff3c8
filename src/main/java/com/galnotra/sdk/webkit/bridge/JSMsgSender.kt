package com.galnotra.sdk.webkit.bridge

import com.galnotra.sdk.webkit.LLWebView
import org.json.JSONObject

/**
 * Replies to one page call: the page's callback gets {"code", "msg", "data"} (code 0 on success).
 * A call without a callback id gets no reply.
 */
class JSMsgSender internal constructor(private val webView: LLWebView, private val callbackId: String?) {

    fun success(data: JSONObject? = null) = send(0, "", data)

    fun fail(code: Int, msg: String? = null) = send(code, msg ?: "", null)

    private fun send(code: Int, msg: String, data: JSONObject?) {
        if (callbackId == null) {
            return
        }
        val reply = JSONObject().put("code", code).put("msg", msg).put("data", data ?: JSONObject())
        webView.sendToPage(callbackId, reply)
    }
}
