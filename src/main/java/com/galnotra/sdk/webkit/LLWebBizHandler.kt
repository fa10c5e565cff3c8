package com.galnotra.sdk.webkit

import androidx.activity.ComponentActivity
import org.json.JSONObject

/**
 * What a page of an LLWebView may ask of its host: each member answers the bridge method of the
 * same name (see LLWebView).
 */
interface LLWebBizHandler {
    fun openWebView(activity: ComponentActivity, url: String, uiConfig: LLWebUIConfig)

    fun openBindView(activity: ComponentActivity)

    fun openSwitchAccountView(activity: ComponentActivity)

    fun openPassView(activity: ComponentActivity)

    fun openPSP(activity: ComponentActivity, ext: JSONObject?)

    fun startQRCodeScanner(activity: ComponentActivity)

    fun openMiniProgram(activity: ComponentActivity, config: LLWebMiniProConfig)

    fun report(activity: ComponentActivity, content: String)

    fun notifyEvent(activity: ComponentActivity, eventName: String)

    fun sendCommandsToGame(content: String?)

    /** The info named by func for the page, or null when there is none. */
    suspend fun getBizInfo(activity: ComponentActivity, func: String): Map<String, Any>?
}
