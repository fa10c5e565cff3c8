/*
 * Deprecated entry point that sends account actions either to screens opened through
 * AccountNavigator or to account service calls. Outcomes are reported through CommSendBroadcast
 * rather than return values. The login and switch-or-link calls also upload an
 * account_session_start log tagged with a fresh session id and the name of the calling API.
 * Switching account without a type, bindLogin and startCodeTest only log an error. The profile,
 * SDK bind-email and delete-account flows need a current user, and most entry points stop early on
 * a null activity.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.util.Log;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.interfaces.account.BindFailResult;
import com.galnotra.sdk.account.interfaces.account.SendCodeResult;
import com.galnotra.sdk.account.report.LoginUiFunnel;
import com.galnotra.sdk.account.ui.AccountNavigator;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.SendCodeScene;
import com.galnotra.sdk.common.constant.SendCodeType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import java.util.HashMap;

import kotlin.Unit;

@Deprecated
public class LilithUILess extends LilithSDK {

    private static final String TAG = "LilithUILess";

    @Override
    public void startLogin(Activity activity) {
        // The funnel call comes before the null check, so it is counted even when nothing is
        // shown.
        LoginUiFunnel.callLogin();
        if (activity == null) {
            return;
        }
        // Each call draws a new session id; the id goes only into the uploaded log, not to the
        // navigator.
        final int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", String.valueOf(sessionId));
        params.put("api_calling", "llh_startLogin");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", params);

        AccountNavigator.INSTANCE.showAutoLogin(activity);
    }

    @Override
    public void startLogin(Activity activity, int loginInterface) {
        // loginInterface is ignored; this overload behaves exactly like startLogin(Activity),
        // including the same api_calling value.
        LoginUiFunnel.callLogin();
        if (activity == null) {
            return;
        }
        final int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", String.valueOf(sessionId));
        params.put("api_calling", "llh_startLogin");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", params);

        AccountNavigator.INSTANCE.showAutoLogin(activity);
    }

    @Override
    public void startSwitchAccount(Activity activity) {
        Log.e(TAG, "startSwitchAccount: Deprecated");
    }

    @Override
    public void startBindEmailUseSDK(Activity activity) {
        LLog.d(TAG, "startBindEmailUseSDK");
        if (activity == null) {
            return;
        }
        final User currentUser = UserManager.getInstance().getCurrentUser();
        if(currentUser == null) {
            return;
        }
        // When the user already has this login type, the fail broadcast goes to the SDK-wide
        // context rather than to the activity, unlike the callbacks in startBindEmail.
        if(currentUser.userInfo.containsLoginType(LoginType.parseValue(1, 0))) {
            //已绑定邮箱，不支持再绑定邮箱
            int code = 10020201;
            CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(SDKConfig.INSTANCE.getContext(), code);
            return;
        }
        // Unlike startBindEmail, no email or code is passed here; the screen collects them.
        AccountNavigator.INSTANCE.showBindEmail(activity);
    }

    @Override
    public void startBindEmail(final Activity activity, String email, String code) {
        LLog.d(TAG, "startBindEmail");
        if (activity == null) {
            LLog.e(TAG, "startBindEmail activity is null");
            return;
        }
        // Null input is only logged, and no broadcast is sent in that case.
        if(email == null || code == null) {
            LLog.e(TAG, "startBindEmail email or verifyCode is null");
            return;
        }

        final EmailLoginParams params = new EmailLoginParams();
        params.setAccount(email.trim());
        params.setCode(code.trim());

        // The result arrives later through the callback, and each outcome becomes a success
        // broadcast or a fail broadcast carrying the service's error code.
        AccountServiceFactory.getInstance().bind(activity, params, new SimpleResultCallback<Unit, BindFailResult>() {

            @Override
            public void onSuccess(Unit unit) {
                LLog.i(TAG, "startBindEmail success");
                CommSendBroadcast.getInstance().sendBindEmailSuccessBroadcast(activity);
            }

            @Override
            public void onError(int errorCode, String message, BindFailResult extra) {
                LLog.e(TAG, "startBindEmail error errCode = " + errorCode + " errMsg = " + message);
                CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(activity, errorCode);
            }
        });
    }

    @Override
    public void startSendEmailCode(final Activity activity, String email) {
        if (activity == null) {
            LLog.e(TAG, "startSendEmailCode activity is null");
            return;
        }

        // Here the email is neither null-checked nor trimmed; it goes to the service as given,
        // with the BIND scene.
        AccountServiceFactory.getInstance()
                .sendCode(email, SendCodeType.EMAIL,
                        SendCodeScene.BIND, new SimpleResultCallback<SendCodeResult, SendCodeResult>() {

                    @Override
                    public void onSuccess(SendCodeResult data) {
                        LLog.i(TAG, "startSendEmailCode success");
                        CommSendBroadcast.getInstance().sendEmailCodeSuccessBroadcast(activity);
                    }

                    @Override
                    public void onError(int errorCode, String message, SendCodeResult extra) {
                        LLog.e(TAG, "startSendEmailCode error errCode = " + errorCode + " errMsg = " + message);
                        CommSendBroadcast.getInstance().sendEmailCodeFailBroadcast(activity, errorCode);
                    }
                });
    }
    @Override
    public void startBindAccount(Activity activity) {
        // Despite the deprecation log, this still opens the bind screen, passing false, and does
        // not check the activity.
        Log.e(TAG, "startBindAccount: Deprecated");
        AccountNavigator.INSTANCE.showBind(activity, false);
    }

    @Override
    public void startSwitchAccount(Activity activity, LoginType loginType) {
        Log.e(TAG, "startSwitchAccount: Deprecated");
        // loginType is ignored; the same switch screen as showSwitchAccount is opened.
        showSwitchAccount(activity);
    }

    @Override
    public void bindLogin(Activity activity, LoginType loginType) {
        Log.e(TAG, "bindLogin: Deprecated");
    }

    @Override
    public void switchOrLinkAccount(Activity activity) {
        LLog.d(TAG, "switchOrLinkAccount");
        // Only the activity is logged, so a missing current user shows up in the log as a non-null
        // activity.
        if (activity == null || UserManager.getInstance().getCurrentUser() == null) {
            LLog.d(TAG, "switchOrLinkAccount: activity = " + activity);
            return;
        }

        // The screen opens before the session log is uploaded, and this call has no success or
        // failure result of its own.
        AccountNavigator.INSTANCE.showProfile(activity);

        // 上报
        final int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", String.valueOf(sessionId));
        params.put("api_calling", "llh_switchOrLinkAccount");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", params);
    }

    @Override
    public void startCodeTest(Activity activity, String msg) {
        Log.e(TAG, "startCodeTest: Deprecated");
    }

    @Override
    public void showSwitchAccount(Activity activity) {
        // The activity is not null-checked here, unlike most other entry points.
        AccountNavigator.INSTANCE.showSwitchAccount(activity, new AccountNavigator.SwitchAccountOptions(false, true, true, true, true));
    }

    @Override
    public void startCancelAccount(Activity activity){
        // Deleting an account needs a signed-in user; otherwise the call returns after a debug
        // log.
        if(activity == null || UserManager.getInstance().getCurrentUser() == null) {
            LLog.d("startCancelAccount", "activity = " + activity);
            return;
        }

        AccountNavigator.INSTANCE.showDeleteAccount(activity);
    }
}
