/*
 * Links an app account, by uid and login type, to the third party's open id and access token. All
 * four values are fixed at construction and read back through getters.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

/** A third party's account (open id and access token) behind an app account's login type. */
public class ThirdPartyInfo {
    private final long mAppUid;
    private final LoginType mLoginType;
    private final String mOpenId;
    private final String mAccessToken;

    public ThirdPartyInfo(long appUid, LoginType loginType, String openId, String accessToken) {
        mAppUid = appUid;
        mLoginType = loginType;
        mOpenId = openId;
        mAccessToken = accessToken;
    }

    public long getAppUid() {
        return mAppUid;
    }

    public LoginType getLoginType() {
        return mLoginType;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
