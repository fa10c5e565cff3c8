/*
 * Holds one game callback; registering again replaces it, and notifications sent before any
 * registration are dropped.
 */
package com.galnotra.sdk.base.js

/**
 * 用于JS游戏通信
 */
object LLHJSCommunicationManager {

    private var mCallback: LLHJSCommunicationCallback? = null

    fun registerJSCommunication(callback: LLHJSCommunicationCallback) {
        mCallback = callback
    }

    internal fun notifyGame(content: String?) {
        mCallback?.onNotify(content)
    }
}
