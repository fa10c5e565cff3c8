/*
 * onCreate reads the WebViewParams, sets orientation and layout, finds the views, styles them in
 * applyParams, then wires the web view's clients and bridge handlers and loads the url or shows
 * the error panel. While a page loads, PageClient drives the loading text, progress bar and error
 * panel, and ChromeClient drives the progress and title. PageClient reaches the activity through
 * the web view's context, ChromeClient through its outer instance. The pageError flag ties them
 * together: errors set it, a page start clears it, and a finished load keeps the panel while it is
 * set. onDestroy detaches and destroys the web view and clears the field.
 */
package com.galnotra.sdk.base.web

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.galnotra.sdk.R
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.webkit.LLWebBizHandler
import com.galnotra.sdk.webkit.LLWebView
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import org.json.JSONObject

/**
 * A full-screen web page: header (return, close, title, refresh), progress bar, loading text and
 * error panel, styled by the [WebViewParams] of its intent ([EXTRA_PARAMS]), in the params'
 * orientation. The page's bridge calls go to injected [JSBridgeFunc]s, to the biz handler of
 * [createBizHandler] and, for the rest, to [jsBridgeNotify].
 */
open class FullScreenWebActivity : ComponentActivity() {

    protected lateinit var webViewParams: WebViewParams

    var webView: LLWebView? = null
        protected set

    lateinit var ivReturn: TextView
        protected set

    lateinit var ivClose: TextView
        protected set

    lateinit var ivFresh: TextView
        protected set

    @JvmField
    protected var mRootView: View? = null

    private lateinit var tvTitle: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvLoading: TextView
    private lateinit var errorPanel: View

    /** Set when the main frame failed to load; the finished load then keeps the error panel. */
    private var pageError = false

    val currentUrl: String?
        get() = webView?.url

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrong-typed extra gives params with an empty url, which the blank check
        // below turns into the error panel.
        webViewParams = intent.getSerializableExtra(EXTRA_PARAMS) as? WebViewParams ?: WebViewParams("")
        requestedOrientation = webViewParams.orientation
        setContentView(R.layout.lilith_sdk_activity_full_screen_web)
        mRootView = findViewById(R.id.lilith_sdk_web_root)
        ivReturn = findViewById(R.id.lilith_sdk_web_return)
        ivClose = findViewById(R.id.lilith_sdk_web_close)
        ivFresh = findViewById(R.id.lilith_sdk_web_refresh)
        tvTitle = findViewById(R.id.lilith_sdk_web_title)
        progressBar = findViewById(R.id.lilith_sdk_web_progress)
        tvLoading = findViewById(R.id.lilith_sdk_web_loading)
        errorPanel = findViewById(R.id.lilith_sdk_web_error_panel)
        // applyParams uses the lateinit views found above, so it must run after these lookups.
        applyParams()

        ivReturn.setOnClickListener { goBackOrFinish() }
        ivClose.setOnClickListener { finish() }
        ivFresh.setOnClickListener { reload() }
        findViewById<View>(R.id.lilith_sdk_web_error_retry).setOnClickListener { reload() }
        findViewById<View>(R.id.lilith_sdk_web_error_close).setOnClickListener { finish() }

        val web = findViewById<LLWebView>(R.id.lilith_sdk_web_view)
        webView = web
        // The client must be a PageClient, or a subclass of it, for the loading text, progress bar
        // and error panel to follow the load.
        web.webViewClient = PageClient()
        web.webChromeClient = ChromeClient()
        web.bizHandler = createBizHandler()
        // Bridge messages that neither an injected method nor the biz handler took arrive at
        // jsBridgeNotify, which subclasses may override.
        web.notifyHandler = { jsBridgeNotify(it) }
        parseColor(webViewParams.bgWebView)?.let { web.setBackgroundColor(it) }
        if (webViewParams.ua.isNotEmpty()) {
            // The params' ua is appended to the default agent with one space: "A" plus "B" gives
            // "A B".
            web.settings.userAgentString = web.settings.userAgentString + " " + webViewParams.ua
        }
        // A blank url is not loaded, and the error panel shows in its place.
        if (webViewParams.url.isBlank()) {
            showErrorPanel()
        } else {
            web.loadUrl(webViewParams.url)
        }
    }

    private fun applyParams() {
        val p = webViewParams
        val header = findViewById<View>(R.id.lilith_sdk_web_header)
        // Each color is applied only when parseColor accepts it, so an empty or malformed color
        // keeps the layout's default.
        header.visibility = if (p.isShowHeader) View.VISIBLE else View.GONE
        parseColor(p.bgHeader)?.let { header.setBackgroundColor(it) }
        parseColor(p.bgTitle)?.let { tvTitle.setBackgroundColor(it) }
        tvTitle.text = p.title.orEmpty()
        // -1 in a resource field keeps the layout's own drawable.
        if (p.returnRes != -1) ivReturn.setBackgroundResource(p.returnRes)
        if (p.closeRes != -1) ivClose.setBackgroundResource(p.closeRes)
        if (p.refreshRes != -1) ivFresh.setBackgroundResource(p.refreshRes)
        ivClose.visibility = if (p.showCloseBtn) View.VISIBLE else View.GONE
        progressBar.visibility = if (p.isShowProgress) View.VISIBLE else View.GONE
        parseColor(p.bgProgress)?.let { progressBar.progressTintList = ColorStateList.valueOf(it) }
        tvLoading.text = p.loadingContent.orEmpty()

        val icon = findViewById<ImageView>(R.id.lilith_sdk_web_error_icon)
        // The icon is made visible only when the params name one. Otherwise it keeps its layout
        // visibility.
        if (p.errorPanelIcon != -1) {
            icon.setImageResource(p.errorPanelIcon)
            icon.visibility = View.VISIBLE
        }
        parseColor(p.bgErrPanelText)?.let { findViewById<TextView>(R.id.lilith_sdk_web_error_text).setTextColor(it) }
        val retry = findViewById<Button>(R.id.lilith_sdk_web_error_retry)
        parseColor(p.bgErrPanelRetry)?.let { retry.setBackgroundColor(it) }
        parseColor(p.bgErrPanelRetryText)?.let { retry.setTextColor(it) }
        val close = findViewById<Button>(R.id.lilith_sdk_web_error_close)
        parseColor(p.bgErrPanelClose)?.let { close.setBackgroundColor(it) }
        close.visibility = if (p.showErrPanelCloseBtn) View.VISIBLE else View.GONE
    }

    /** The biz handler that answers the page's biz calls; none here. */
    protected open fun createBizHandler(): LLWebBizHandler? = null

    /**
     * Does nothing before onCreate sets webView or after onDestroy clears it.
     */
    fun injectJSMethod(name: String, func: JSBridgeFunc) {
        webView?.injectJSMethod(name, func)
    }

    /** The orientation the page shows in, as an ActivityInfo.SCREEN_ORIENTATION_* value. */
    fun currentOrientation(): Int {
        // A requested orientation wins. Only UNSPECIFIED falls back to the configuration, where
        // anything that is not landscape counts as portrait.
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return requestedOrientation
        }
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /** A page message that no injected method or biz handler took. */
    open fun jsBridgeNotify(data: JSONObject?) {
        LLog.d(TAG, "jsBridgeNotify: $data")
    }

    /** The main frame failed to load: shows the error panel. */
    open fun onReceiveError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        LLog.w(TAG, "onReceiveError: $errorCode, $description, $failingUrl")
        showErrorPanel()
    }

    /** An HTTP error for any request of the page; one for the main frame shows the error panel. */
    open fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
        LLog.w(TAG, "onReceivedHttpError: ${request.url} ${errorResponse?.statusCode}")
        // Failures of subresources, such as an image's 404, are only logged, and the page stays.
        if (request.isForMainFrame) {
            showErrorPanel()
        }
    }

    /**
     * Setting pageError makes onPageFinished keep the panel visible, since the failed load still
     * finishes.
     */
    private fun showErrorPanel() {
        pageError = true
        tvLoading.visibility = View.GONE
        errorPanel.visibility = View.VISIBLE
    }

    /**
     * The panel hides before the reload. pageError stays set until onPageStarted of the reload
     * clears it.
     */
    private fun reload() {
        errorPanel.visibility = View.GONE
        webView?.reload()
    }

    private fun goBackOrFinish() {
        val web = webView
        // The web view's history is walked back before the page closes. The back key and the
        // return button share this path.
        if (web != null && web.canGoBack()) {
            web.goBack()
        } else {
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        goBackOrFinish()
    }

    override fun onDestroy() {
        // The view is removed from its parent before destroy. The field is then nulled, so
        // currentUrl gives null and injectJSMethod does nothing afterwards.
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
        super.onDestroy()
    }

    private fun parseColor(color: String?): Int? {
        // Accepts what Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB". Null, empty or
        // malformed strings give null, and the caller keeps its default.
        if (color.isNullOrEmpty()) return null
        return try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            LLog.w(TAG, "bad color $color")
            null
        }
    }

    /**
     * The page's handling of its load (loading text, progress bar, error panel) in the activity
     * that shows the web view; open, so a page's own client (the forum's) keeps it.
     */
    open class PageClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            // Acts only when the web view lives in a FullScreenWebActivity. Any other context
            // leaves the page untouched.
            val page = view.context as? FullScreenWebActivity ?: return
            // Each page start clears the last load's error, so the coming finish can hide a panel
            // that a retry left shown.
            page.pageError = false
            if (page.webViewParams.isShowLoading) page.tvLoading.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String?) {
            val page = view.context as? FullScreenWebActivity ?: return
            page.tvLoading.visibility = View.GONE
            page.progressBar.visibility = View.GONE
            // The finish also comes after a main-frame error. Keeping the panel in that case is
            // what pageError is for.
            if (!page.pageError) page.errorPanel.visibility = View.GONE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Only a failure of the main document reaches onReceiveError. Subresource failures are
            // ignored here.
            if (request.isForMainFrame) {
                (view.context as? FullScreenWebActivity)?.onReceiveError(view, error.errorCode,
                    error.description?.toString(), request.url.toString())
            }
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            (view.context as? FullScreenWebActivity)?.onReceivedHttpError(view, request, errorResponse)
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressBar.progress = newProgress
            // The bar shows below 100 and hides at 100: 40 shows it at 40, and 100 hides it. With
            // progress turned off in the params it never shows.
            progressBar.visibility = if (webViewParams.isShowProgress && newProgress < 100) View.VISIBLE else View.GONE
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            // The page's own title fills the header only when the params give no title.
            if (webViewParams.title.isNullOrEmpty()) tvTitle.text = title.orEmpty()
        }
    }

    companion object {
        private const val TAG = "FullScreenWebActivity"

        /** The intent extra holding the page's [WebViewParams]. */
        const val EXTRA_PARAMS = "web_view_params"
    }
}
