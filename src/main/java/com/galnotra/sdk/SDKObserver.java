package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

/**
 * What the game hears from the SDK: login, switch, token refresh, goods to consume and pay results.
 */
public class SDKObserver {
    /** sessionId: the client IP that the login reply reports. */
    public void onLoginFinish(long uid, String token, LoginType loginType, String sessionId) {
    }

    public void onLoginFailed(LoginType loginType, int code) {
    }

    public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
    }

    protected void onAppTokenRefreshed(String previous, long uid, String newToken, int accountStatus) {
    }

    public void onGetConsumeGoods(String[] goodsList) {
    }

    public void onGetConsumePointsGoods(String[] goodsList) {
    }

    /** level: the price; message: the item id. */
    public void onPayFinish(boolean success, int code, int level, String message, PayType payType) {
    }
}
