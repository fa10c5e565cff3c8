package com.galnotra.sdk.webkit

/** How a page opened from a page shows: header, close button and title. */
class LLWebUIConfig(
    val isHideHeader: Boolean = false,
    val isHideCloseBtn: Boolean = false,
    val title: String? = null
)
