package com.galnotra.sdk.base.js

/** Hears the content an SDK page sends to the game (LLHJSCommunicationManager). */
interface LLHJSCommunicationCallback {
    fun onNotify(content: String?)
}
