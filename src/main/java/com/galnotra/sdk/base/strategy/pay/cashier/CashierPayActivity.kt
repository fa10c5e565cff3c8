/*
 * Hosts a full-screen web cashier page for one purchase and reports its outcome through a
 * ResultReceiver passed in the launching intent. The page talks back over injected JS bridge
 * methods: it can open a URL in a Custom Tab, ask to fall back to in-app purchase, mark itself as
 * loaded, or post a purchase result that jsBridgeNotify turns into a numeric code plus an ext
 * bundle. A load error that arrives before the page reports itself loaded closes the activity with
 * a network-downgrade code. CashierResultReceiver interprets all of these codes.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class CashierPayActivity : SDKFullScreenWebActivity() {

    // 确保只在第一次finished时才有效
    private val mLoadFinish = AtomicBoolean()

    override fun onCreate(savedInstanceState: Bundle?) {
        setHideSystemUI(true)
        super.onCreate(savedInstanceState)

        // A missing or wrong-typed extra leaves this null, and every later send then does nothing
        // because of the safe calls.
        resultReceiver = intent.getParcelableExtra<Parcelable>("resultReceiver") as? ResultReceiver

        initH5MallView()
        // Any exception from parsing or launching the URL is logged and swallowed, so the cashier
        // page stays open.
        injectJSMethod("openCustomBrowser", JSBridgeFunc { context,params,msgSender ->
            try {
                val url = params.optString("url")
                CustomTabsIntent.Builder().build().launchUrl(this, url.toUri())
            } catch (e: Exception) {
                LLog.w(TAG, "openCustomBrowser: $e")
            }
        })
        // Sends the downgrade code with no bundle and then finishes, so the receiver starts the
        // IAP flow while this page closes.
        injectJSMethod("openIAP", JSBridgeFunc { context,params,msgSender ->
            LLog.d(TAG, "openIAP: $params")
            // 降级到IAP
            resultReceiver?.send(RESULT_DOWNGRADE_IAP, null)
            finish()
        })

        // Once the page reports itself loaded, later load errors no longer trigger the network
        // downgrade in onReceiveError or onReceivedHttpError.
        injectJSMethod("finishLoadPage", JSBridgeFunc { context, params, msgSender ->
            LLog.d(TAG, "finishLoadPage")
            mLoadFinish.set(true)
        })
    }

    private var resultReceiver: ResultReceiver? = null

    /**
     * Turns on the Payment Request API only where the WebView reports support for it, and hides
     * the return and refresh buttons. Any exception is printed and ignored, so onCreate still goes
     * on to register the bridge methods.
     */
    private fun initH5MallView() {
        try {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.PAYMENT_REQUEST)) {
                webView?.settings?.let {
                    LLog.d(TAG, "setPaymentRequestEnabled")
                    WebSettingsCompat.setPaymentRequestEnabled(it, true)
                }
            }

            ivReturn.visibility = View.GONE
            ivFresh.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun jsBridgeNotify(data: JSONObject?) {
        LLog.d(TAG, "jsBridgeNotify: $data")
        if (null == data)
            return
        // Only notifyPurchaseResult is acted on, and other methods are dropped after logging. The
        // activity stays open after it sends a result.
        when (data.optString("method")) {
            "notifyPurchaseResult" -> {
                var code: Int
                val bundle = Bundle()
                try {
                    val name = data.optString("name")
                    // ext is put before the name is matched and defaults to an empty string, so
                    // every named case below sends a non-null ext.
                    bundle.putString("ext", data.optString("ext", ""))
                    when (name) {
                        "paySuccess" -> {
                            code = 0
                            resultReceiver?.send(code, bundle)
                        }
                        "payCancel" -> {
                            code = 10036114
                            resultReceiver?.send(code, bundle)
                        }
                        "payProcessing" -> {
                            code = 10036152
                            resultReceiver?.send(code, bundle)
                        }
                        "payFailed" -> {
                            code = 10036121
                            resultReceiver?.send(code, bundle)
                        }
                        else -> {
                            code = -1
                            bundle.putString("error_name", name)
                            resultReceiver?.send(code, bundle)
                        }
                    }
                } catch (e: Exception) {
                    // The catch sends -1 with whatever the bundle held so far. Without error_name,
                    // the receiver falls back to its default message.
                    LLog.d(TAG, "onNotifyPurchaseResult: $e")
                    resultReceiver?.send(-1, bundle)
                }
            }
            else -> {}
        }
    }

    override fun onReceiveError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        LLog.d(TAG, "onReceiveError: $errorCode, $description, $failingUrl")
        // compareAndSet lets only the first error before finishLoadPage trigger the downgrade. It
        // also sets the flag, so a second error, or any error after the page has loaded, goes to
        // the base handler.
        if(mLoadFinish.compareAndSet(false, true)) {
            LLog.d(TAG, "onReceiveError: network error, degrade to IAP, finish activity")
            resultReceiver?.send(RESULT_DOWNGRADE_IAP_NETWORK_ERROR, null)
            finish()
            return
        }
        super.onReceiveError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
        LLog.d(TAG, "onReceivedHttpError")
        if(mLoadFinish.compareAndSet(false, true)) {
            LLog.d(TAG, "onReceivedHttpError: network error, degrade to IAP, finish activity")
            resultReceiver?.send(RESULT_DOWNGRADE_IAP_NETWORK_ERROR, null)
            finish()
            return
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * Back does nothing here, so closing the cashier depends on the bridge methods or on a load
     * error.
     */
    override fun onBackPressed() {
        // disable on back press
    }

    /**
     * RESULT_DOWNGRADE_IAP marks a fallback the page asked for. RESULT_DOWNGRADE_IAP_NETWORK_ERROR
     * marks one caused by a load error before the page reported itself loaded.
     */
    companion object {
        const val TAG = "CashierPayActivity"
        /**
         * CashierResultReceiver matches on these codes.
         */
        const val RESULT_DOWNGRADE_IAP = -111
        const val RESULT_DOWNGRADE_IAP_NETWORK_ERROR = -112
    }
}
