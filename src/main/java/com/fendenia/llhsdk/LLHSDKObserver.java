/*
 * Registers an SDKObserver with LilithSDK that turns SDK callbacks into bridge state updates and
 * Unity messages. initGoogleAchievements runs first, so the achievement flag is set before the
 * observer is added. Login and account-switch callbacks record the uid in LLHSDKBridge before
 * SDKHelper and Unity are told. Reward goods feed the bridge's SKU cache, and payment results
 * reach Unity as OnPaySucceed or OnPayFail.
 */
package com.fendenia.llhsdk;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig;
import com.fendenia.ursasdk.SDKHelper;
import com.fendenia.ursasdk.UrsaSDK;

import java.util.Locale;

import kotlin.Unit;

public class LLHSDKObserver {
    public static void initObserver() {
        LLHSDKBridge.initGoogleAchievements();

        LilithSDK.getInstance().addSDKObserver(new SDKObserver(){
            @Override
            public void onLoginFinish(long uid, String token, LoginType loginType, String clientIp) {
                super.onLoginFinish(uid, token, loginType, clientIp);
                // Recording the uid first clears SKUs cached for a previous account before Unity
                // reacts to the login.
                LLHSDKBridge.setGoogleRewardAccount(uid);
                SDKHelper.Instance().onLoginSucceed(uid, token, loginType, clientIp);
                UrsaSDK.sendUnityMsg("OnLoginFinish", "1");

                // Cashier availability is refreshed on every login; an error leaves isCashierOpen
                // at its previous value.
                LilithSDK.getInstance().getCashierConfig(new SimpleResultCallback<>() {
                    @Override
                    public void onSuccess(LLHStoreKitCashierConfig config) {
                        // Boolean.TRUE.equals treats a null flag as closed.
                        LLHSDKBridge.isCashierOpen = Boolean.TRUE.equals(config.getCashierEnabled());
                    }

                    @Override
                    public void onError(int code, String message, Unit unused) {

                    }
                });
            }

            @Override
            public void onLoginFailed(LoginType loginType, int code) {
                super.onLoginFailed(loginType, code);
                UrsaSDK.Log("Loin failed, type "+loginType.getLoginType()+" code "+ code);
                // OnLoginFinish carries "1" for success and "0" for failure.
                UrsaSDK.sendUnityMsg("OnLoginFinish", "0");
            }

            @Override
            public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
                super.onSwitchAccountFinish(uid, token, loginType);
                LLHSDKBridge.setGoogleRewardAccount(uid);
                SDKHelper.Instance().onLoginSucceed(uid, token, loginType);
                UrsaSDK.sendUnityMsg("OnSwitchAccount", "");
            }

            @Override
            protected void onAppTokenRefreshed(String previous, long uid, String newToken, int accountStatus) {
                // A token refresh updates SDKHelper and reuses OnSwitchAccount, but leaves the
                // reward account unchanged.
                SDKHelper.Instance().onLoginSucceed(uid, newToken);
                UrsaSDK.sendUnityMsg("OnSwitchAccount", "");
            }

            @Override
            public void onGetConsumeGoods(String[] goodsList) {
                LLHSDKBridge.cacheGoogleRewards(goodsList);
            }

            // Points goods share the same cache as regular consume goods.
            @Override
            public void onGetConsumePointsGoods(String[] goodsList) {
                LLHSDKBridge.cacheGoogleRewards(goodsList);
            }

            @Override
            public void onPayFinish(boolean success, int code, int level, String message, PayType payType) {
                if (success) {
                    // Success sends level-message, e.g. "2-ok"; failure sends only the error code.
                    UrsaSDK.sendUnityMsg("OnPaySucceed", String.format(Locale.CHINESE, "%d-%s", level, message));
                }
                else {
                    UrsaSDK.sendUnityMsg("OnPayFail", String.valueOf(code));
                }

            }
        });
    }
}
