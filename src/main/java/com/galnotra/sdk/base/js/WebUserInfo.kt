package com.galnotra.sdk.base.js

import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.web.FullScreenWebActivity

/**
 * The current user for the page of activity: uid (a string, so that JavaScript keeps it exact),
 * token, login and auth type, name. Null when nobody is logged in or when the page's URL fails
 * the handler's url check, so that only the config's pages get the token.
 */
internal fun fetchUserInfo(activity: FullScreenWebActivity, handler: SDKWebBizHandler): Map<String, Any>? {
    val url = activity.currentUrl
    if (url.isNullOrBlank() || !handler.checkUrlValid(url)) {
        return null
    }
    val user = UserManager.getInstance().currentUser ?: return null
    return mapOf(
        "appUid" to user.appUid.toString(),
        "appToken" to user.appToken.orEmpty(),
        "loginTypeValue" to (user.loginType?.loginType ?: -1),
        "authTypeValue" to (user.loginType?.authType ?: -1),
        "name" to user.name.orEmpty()
    )
}
