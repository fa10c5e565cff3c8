/*
 * Shares a video url to WeChat through LilithSDK with the title, content and target fixed at
 * construction, and reports the outcome to JS under "share".
 */
package com.galnotra.sdk.base.js.share

import android.app.Activity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.js.JSMessenger

/**
 * @description: shares the video at the given url to WeChat and reports the result to JS
 */
internal class WechatShareAction(
    private val activity: Activity,
    private val title: String,
    private val content: String,
    private val platformTarget: String
) : (String) -> Unit {
    override fun invoke(url: String) {
        if (url.isNotBlank()) {
            LilithSDK.getInstance().wechatShareVideo(
                activity,
                title,
                content,
                url,
                if (platformTarget == "friends") {
                    1
                } else {
                    2
                }
            )
            JSMessenger.sendSuccessSimpleMsgToJS("share")
        } else {
            JSMessenger.sendFailMsgToJS("share", -1)
        }
    }
}
