/*
 * Initialises the imported login SDK when the process starts and fixes its orientation to
 * portrait. It also registers a callback that only raises a flag on LLHSDKBridge when a pop-up is
 * ready. Any exception from this setup is logged and the application still finishes starting.
 */
package com.fendenia.ursasdk;

import android.app.Application;
import android.content.res.Configuration;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.pupauth.PupAuthNotifyCallback;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.fendenia.llhsdk.LLHSDKBridge;

public class UrsaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            LilithSDK.getInstance(LilithUILess.class).init(this);
            LilithSDK.getInstance().setOrientation(Configuration.ORIENTATION_PORTRAIT);
            // 弹窗就绪时只记录标记，由游戏逻辑决定何时展示
            PupAuthManager.INSTANCE.registerPupAuthCallback(new PupAuthNotifyCallback() {
                @Override
                public void onReadyShow(String social) {
                    LLHSDKBridge.isNeedShowPupAuth = true;
                }
            });
        } catch (Exception e) {
            UrsaSDK.LogError(e.toString());
        }
    }
}
