/*
 * Holds a logged-in account and its AccountInfo. toJson and fromJson turn it into JSON and back,
 * with the bindings nested under "user_info". Uid, login type, login time and client IP are fixed,
 * and only the token and name can change afterwards.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in account: uid, token, the login type it logged in with, its name, when it logged in,
 * the client IP the login reply reported, and its bindings (userInfo).
 */
public class User {
    /**
     * Public and replaced by fromJson when the JSON has bindings. A new User starts with an empty
     * AccountInfo.
     */
    public AccountInfo userInfo = new AccountInfo();

    private final long mAppUid;
    private String mAppToken;
    private final LoginType mLoginType;
    private String mName;
    private final long mLastLoginTime;
    private final String mClientIp;

    public User(long appUid, String appToken, LoginType loginType, String name, long lastLoginTime, String clientIp) {
        mAppUid = appUid;
        mAppToken = appToken;
        mLoginType = loginType;
        mName = name;
        mLastLoginTime = lastLoginTime;
        mClientIp = clientIp;
    }

    public long getAppUid() {
        return mAppUid;
    }

    public String getAppToken() {
        return mAppToken;
    }

    public void setAppToken(String appToken) {
        mAppToken = appToken;
    }

    public LoginType getLoginType() {
        return mLoginType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getLastLoginTime() {
        return mLastLoginTime;
    }

    public String getClientIp() {
        return mClientIp;
    }

    public JSONObject toJson() {
        try {
            // A null login type, or any other null string, makes org.json drop its key, and
            // fromJson reads a missing key back as null.
            return new JSONObject().put("app_uid", mAppUid).put("app_token", mAppToken)
                    .put("login_type", mLoginType == null ? null : mLoginType.name()).put("name", mName)
                    .put("last_login_time", mLastLoginTime).put("client_ip", mClientIp)
                    .put("user_info", userInfo.toJson());
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static User fromJson(JSONObject json) {
        String type = AccountInfo.opt(json, "login_type");
        // optLong gives 0 for a missing uid or login time. An unknown login type name makes
        // valueOf throw IllegalArgumentException.
        User user = new User(json.optLong("app_uid"), AccountInfo.opt(json, "app_token"),
                type == null ? null : LoginType.valueOf(type), AccountInfo.opt(json, "name"),
                json.optLong("last_login_time"), AccountInfo.opt(json, "client_ip"));
        JSONObject info = json.optJSONObject("user_info");
        // Without "user_info" the user keeps the empty AccountInfo its field starts with.
        if (info != null) {
            user.userInfo = AccountInfo.fromJson(info);
        }
        return user;
    }
}
