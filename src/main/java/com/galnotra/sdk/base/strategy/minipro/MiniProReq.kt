package com.galnotra.sdk.base.strategy.minipro

/** A WeChat mini program to open: its app id, the page path in it and the state it is given. */
class MiniProReq(val appId: String, val path: String?, val state: String?)
