package com.galnotra.sdk.base.autologin

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.common.constant.LoginType
import org.json.JSONArray
import org.json.JSONObject

/**
 * The accounts kept for auto-login, newest first, one per uid, saved in SharedPreferences.
 */
object AutoLoginUtil {
    private const val SP_NAME = "lilith_sdk_auto_login"
    private const val KEY_USERS = "users"

    /** Keeps the account, in place of an older entry of the same uid. */
    @Synchronized
    fun putAutoLoginUser(user: AutoLoginUser) {
        val users = getAutoLoginUsers().filter { it.appUid != user.appUid }
        save(listOf(user) + users)
    }

    /** Updates the stored token of that uid, if it is kept. */
    @Synchronized
    fun refreshAutoLoginUserToken(appUid: Long, newToken: String) {
        val users = getAutoLoginUsers()
        users.filter { it.appUid == appUid }.forEach { it.appToken = newToken }
        save(users)
    }

    /** Forgets the account of that uid (a deleted account). */
    @Synchronized
    fun removeAutoLoginUser(appUid: Long) {
        save(getAutoLoginUsers().filter { it.appUid != appUid })
    }

    @Synchronized
    fun getAutoLoginUsers(): List<AutoLoginUser> {
        val saved = prefs()?.getString(KEY_USERS, null) ?: return emptyList()
        val array = JSONArray(saved)
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            AutoLoginUser(o.getLong("app_uid"), o.getString("app_token"), LoginType.valueOf(o.getString("login_type")),
                o.optString("name"), o.optLong("last_login_time"))
        }
    }

    private fun save(users: List<AutoLoginUser>) {
        val array = JSONArray()
        users.forEach {
            array.put(JSONObject().put("app_uid", it.appUid).put("app_token", it.appToken)
                .put("login_type", it.loginType.name).put("name", it.name).put("last_login_time", it.lastLoginTime))
        }
        prefs()?.edit()?.putString(KEY_USERS, array.toString())?.apply()
    }

    private fun prefs() = SDKConfig.context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
}
