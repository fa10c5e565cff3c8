/*
 * Each page message arrives on a WebView thread and is posted to the main thread, where dispatch
 * parses it and gives it to one handler only. Bridge members answer through a JSMsgSender tied to
 * this view and the message's callback id, and its replies come back through sendToPage.
 * getBizInfo is the one bizHandler case that replies later, from a coroutine on the activity's
 * lifecycle scope.
 */
package com.galnotra.sdk.webkit

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.bridge.JSMsgSender
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * A WebView with the SDK's JS bridge. A page calls
 * `window.LLWebViewBridge.postMessage(JSON.stringify({method, params, callback_id}))`; the call
 * goes to the JSBridgeFunc injected under that method name, else to the [bizHandler] member of
 * that name, else (whole message) to [notifyHandler]. Replies reach the page as
 * `window.onLLWebViewBridgeCallback(callback_id, {code, msg, data})`.
 */
@SuppressLint("SetJavaScriptEnabled")
open class LLWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    var bizHandler: LLWebBizHandler? = null
    /**
     * Gets the whole parsed message when neither an injected function nor bizHandler takes the
     * method.
     */
    var notifyHandler: ((JSONObject) -> Unit)? = null

    /**
     * Keyed by method name; a later injection under the same name replaces the earlier one, and an
     * injected name wins over the bizHandler member of that name.
     */
    private val funcs = HashMap<String, JSBridgeFunc>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(Bridge(), JS_NAME)
    }

    fun injectJSMethod(name: String, func: JSBridgeFunc) {
        funcs[name] = func
    }

    /** The object a page sees as window.LLWebViewBridge; its calls come on a WebView thread. */
    inner class Bridge {
        @JavascriptInterface
        fun postMessage(message: String?) {
            mainHandler.post { dispatch(message) }
        }
    }

    private fun dispatch(message: String?) {
        val msg = try {
            // A null message becomes an empty string, which is no JSON object, so it is logged and
            // dropped like any other unparsable text.
            JSONObject(message.orEmpty())
        } catch (e: JSONException) {
            LLog.w(TAG, "bridge message is no JSON: $message")
            return
        }
        val method = msg.optString("method")
        val params = msg.optJSONObject("params") ?: JSONObject()
        // A missing or empty callback_id becomes null, so the sender drops its replies.
        val sender = JSMsgSender(this, msg.optString("callback_id").ifEmpty { null })
        val func = funcs[method]
        if (func != null) {
            func.onCall(context, params, sender)
            return
        }
        val handler = bizHandler
        // A context that is no ComponentActivity skips bizHandler and falls through to
        // notifyHandler.
        val activity = context as? ComponentActivity
        if (handler != null && activity != null && callBizHandler(handler, activity, method, params, sender)) {
            return
        }
        notifyHandler?.invoke(msg)
    }

    private fun callBizHandler(
        handler: LLWebBizHandler, activity: ComponentActivity, method: String, params: JSONObject,
        sender: JSMsgSender
    ): Boolean {
        // Each listed case other than getBizInfo gets an empty success reply as soon as its
        // handler returns, whatever the handler goes on to do.
        when (method) {
            "openWebView" -> handler.openWebView(
                activity, params.optString("url"),
                LLWebUIConfig(params.optBoolean("isHideHeader"), params.optBoolean("isHideCloseBtn"),
                    params.optString("title").ifEmpty { null })
            )
            "openBindView" -> handler.openBindView(activity)
            "openSwitchAccountView" -> handler.openSwitchAccountView(activity)
            "openPassView" -> handler.openPassView(activity)
            "openPSP" -> handler.openPSP(activity, params)
            "startQRCodeScanner" -> handler.startQRCodeScanner(activity)
            "openMiniProgram" -> handler.openMiniProgram(
                activity, LLWebMiniProConfig(params.optString("appId"),
                    params.optString("path").ifEmpty { null }, params.optString("state").ifEmpty { null })
            )
            "report" -> handler.report(activity, params.toString())
            "notifyEvent" -> handler.notifyEvent(activity, params.optString("eventName"))
            "sendCommandsToGame" -> handler.sendCommandsToGame(params.toString())
            "getBizInfo" -> {
                // The coroutine is tied to the activity's lifecycle, so if the activity is
                // destroyed first the page gets no reply.
                activity.lifecycleScope.launch {
                    val info = handler.getBizInfo(activity, params.optString("func"))
                    // For example, a map of level to 3 reaches the page as {code:0, msg:"",
                    // data:{"level":3}}; a null map gives code -1 with msg "no info".
                    if (info == null) sender.fail(-1, "no info") else sender.success(JSONObject(info))
                }
                return true
            }
            else -> return false
        }
        sender.success()
        return true
    }

    /** Calls the page's callback with the reply (on the main thread). */
    internal fun sendToPage(callbackId: String, reply: JSONObject) {
        // The callback id is quoted as a JSON string so quotes in it stay inside the argument; the
        // guard skips the call when the page defines no callback.
        val js = "window.onLLWebViewBridgeCallback && window.onLLWebViewBridgeCallback(" +
                JSONObject.quote(callbackId) + ", " + reply + ")"
        // Injected functions may reply from any thread; off the main thread the script is posted
        // there, where WebView calls belong.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null)
        } else {
            mainHandler.post { evaluateJavascript(js, null) }
        }
    }

    companion object {
        private const val TAG = "LLWebView"

        /** The name the page sees the bridge under. */
        const val JS_NAME = "LLWebViewBridge"
    }
}
