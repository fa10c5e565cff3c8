/*
 * Holds one saved account for auto-login. Every field except the token is fixed at construction,
 * and setAppToken swaps the token in place.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

/** An account kept for auto-login: uid, token, login type, the name to show, last login time. */
public class AutoLoginUser {
    private final long mAppUid;
    /**
     * The only non-final field, so a newer token can replace it without rebuilding the object.
     */
    private String mAppToken;
    private final LoginType mLoginType;
    private final String mName;
    private final long mLastLoginTime;

    public AutoLoginUser(long appUid, String appToken, LoginType loginType, String name, long lastLoginTime) {
        mAppUid = appUid;
        mAppToken = appToken;
        mLoginType = loginType;
        mName = name;
        mLastLoginTime = lastLoginTime;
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

    public long getLastLoginTime() {
        return mLastLoginTime;
    }
}
