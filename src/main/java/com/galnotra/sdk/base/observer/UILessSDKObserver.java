package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

/** An SDK observer that also hears failed account switches. */
public class UILessSDKObserver extends SDKObserver {
    public void onSwitchAccountFailed(LoginType loginType, int errCode) {
    }
}
