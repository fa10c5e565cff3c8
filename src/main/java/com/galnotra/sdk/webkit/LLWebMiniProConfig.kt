package com.galnotra.sdk.webkit

/** The mini program a page asks to open: its app id, the path in it and the state it gets back. */
class LLWebMiniProConfig(
    val appId: String,
    val path: String?,
    val state: String?
)
