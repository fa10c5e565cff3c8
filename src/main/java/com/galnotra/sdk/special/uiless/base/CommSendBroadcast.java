/*
 * Tells the host app about account results (login, account switch, binding, e-mail code sending,
 * e-mail binding and a blocked user) by sending broadcasts that only its own package receives.
 * Success paths read the current user from UserManager and put its uid, token and login type into
 * the intent. When there is no user, they fall back to the matching failure broadcast with a fixed
 * error code. Most paths then close every recorded activity through ActivityRecord. A static flag,
 * set after the first successful login, makes later notifyLoginOrSwitchAccountSuccess calls report
 * a switch instead.
 */
package com.galnotra.sdk.special.uiless.base;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.ActivityRecord;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.EmailCodeError;
import com.galnotra.sdk.common.error.SendCodeError;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;

public class CommSendBroadcast {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final CommSendBroadcast ourInstance = new CommSendBroadcast();
    /**
     * Set to true only in notifyLoginAccountSuccess once a broadcast has been sent, and nothing
     * shown resets it, so after one login succeeds every later notifyLoginOrSwitchAccountSuccess
     * call in the process takes the switch path.
     */
    private static volatile boolean sDidNotifyLoginSuccess = false;

    public static CommSendBroadcast getInstance() {
        return ourInstance;
    }

    /**
     * The first call that finds a user sends type 3, and later calls send type 6. If the first
     * login finds no user, the flag stays false and the next call is still treated as a login.
     */
    public void notifyLoginOrSwitchAccountSuccess(Context context) {
        if (sDidNotifyLoginSuccess) {
            LLog.i("CommSendBroadcast", "notify switch account success");
            notifySwitchAccountSuccess(context);
        } else {
            LLog.i("CommSendBroadcast", "notify login success");
            notifyLoginAccountSuccess(context);
        }
    }

    /**
     * The failure broadcast for a switch carries success false, the given login type and the error
     * code; unlike the success path, it leaves the recorded activities open.
     */
    public void sendSwitchAccountFailBroadcast(Context context, LoginType loginType, int errCode) {
        // Every intent in this class uses the action from getRequiredAction and calls setPackage
        // with the app's own package name, so only receivers inside this app get it.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errCode);
        context.sendBroadcast(intent);
    }

    public void notifySwitchAccountSuccess(Context context) {
        // The user is read at call time. The success intent has no success extra, only uid, token
        // and login_type, and login_type comes from the user.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            context.sendBroadcast(intent);
            // Closes the recorded activities after sending; the null-user branch below does not
            // close them.
            ActivityRecord.getInstance().finishAll();
        } else {
            LLog.re("send_broadcast", "send switch broadcast user is null");
            // With no current user, this falls back to a switch failure with code 10021012 and
            // LoginType.TYPE_NONE, because there is no login type to report.
            this.sendSwitchAccountFailBroadcast(context, LoginType.TYPE_NONE, 10021012);
        }
    }


    public void sendLoginAccountFailBroadcast(Context context, LoginType loginType, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errorCode);
        context.sendBroadcast(intent);
    }

    /**
     * 登录成功后发送广播
     *
     * @param context context
     */
    public void notifyLoginAccountSuccess(Context context) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            context.sendBroadcast(intent);
            // Raised only on this path, after the broadcast and before the activities close, so
            // only a login that found a user sends later calls down the switch path.
            sDidNotifyLoginSuccess = true;
            ActivityRecord.getInstance().finishAll();
        } else {
            // The login failure uses code 10020002, the same code the bind paths below use when no
            // user is found.
            this.sendLoginAccountFailBroadcast(context, LoginType.TYPE_NONE, 10020002);
        }
    }

    public void sendBindSuccessBroadcast(Context context) {
        // Always closes the recorded activities after a bind success.
        sendBindSuccessBroadcast(context, true);
    }

    /**
     * 绑定成功后发送广播
     *
     * @param context context
     */
    public void sendBindSuccessBroadcast(Context context, boolean isNeedFinish) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            context.sendBroadcast(intent);
            if (isNeedFinish) {
                ActivityRecord.getInstance().finishAll();
            }
        } else {
            // A missing user always closes the activities here, even when the caller passed
            // isNeedFinish false.
            sendBindFailBroadcast(context, 10020002, true);
        }
    }

    /**
     * Works like the overload above, except login_type is the caller's loginType and not the one
     * stored on the user.
     */
    public void sendBindSuccessBroadcast(Context context, LoginType loginType, boolean isNeedFinish) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", loginType);
            context.sendBroadcast(intent);
            if (isNeedFinish) {
                ActivityRecord.getInstance().finishAll();
            }
        } else {
            sendBindFailBroadcast(context, 10020002, true);
        }
    }

    /**
     * Carries only the type, the error code and success false, with no user data or login type;
     * isNeedFinish decides whether the activities close.
     */
    public void sendBindFailBroadcast(Context context, int errorCode, boolean isNeedFinish) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 4);
        intent.putExtra("", errorCode);

        intent.putExtra("success", false);
        context.sendBroadcast(intent);
        if (isNeedFinish) {
            ActivityRecord.getInstance().finishAll();
        }
    }

    /**
     * Static, unlike the other senders. It puts only the type in the intent and always closes the
     * recorded activities.
     */
    public static void sendUserForbiddenBroadcast(Context context) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 24);
        context.sendBroadcast(intent);
        ActivityRecord.getInstance().finishAll();
    }

    /**
     * 发送邮箱验证码成功通知方法
     *
     * @param context
     */
    public void sendEmailCodeSuccessBroadcast(Context context) {
        // The success intent sets only type 45 and success true, then closes the activities, as
        // the failure path does too.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 45);
        intent.putExtra("success", true);
        context.sendBroadcast(intent);
        ActivityRecord.getInstance().finishAll();
    }

    /**
     * 发送邮箱验证码失败通知方法
     *
     * @param context
     * @param errorCode
     */
    public void sendEmailCodeFailBroadcast(Context context, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 45);
        intent.putExtra("success", false);
        //需要根据总的错误码表转换一下
        intent.putExtra("", CommonWidgetUtils.getFinalErrCode(errorCode));
        //获取错误信息 ， 除了显示错误码， 更新一下错误信息
        String errMsg = SendCodeError.INSTANCE.getErrorMsg(context, errorCode);
        //添加错误信息
        intent.putExtra("err_msg", errMsg);
        // The code sent is the one converted by getFinalErrCode, but SendCodeError looks up
        // err_msg with the unconverted errorCode.
        context.sendBroadcast(intent);
        ActivityRecord.getInstance().finishAll();
    }

    /**
     * 绑定邮箱成功发送广播
     *
     * @param context
     */
    public void sendBindEmailSuccessBroadcast(Context context) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", 46);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            context.sendBroadcast(intent);
            ActivityRecord.getInstance().finishAll();
        } else {
            // With no current user, a failure with code 10020002 is sent through the e-mail bind
            // failure path, which converts the code before sending.
            sendBindEmailFailBroadcast(context, 10020002);
        }

    }


    /**
     * 绑定邮箱失败发送广播
     *
     * @param context
     * @param errorCode
     */
    public void sendBindEmailFailBroadcast(Context context, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 46);
        //需要根据总的错误码表转换一下
        intent.putExtra("", CommonWidgetUtils.getFinalErrCode(errorCode));
        intent.putExtra("success", false);
        //获取错误信息 ， 除了显示错误码， 更新一下错误信息
        String errMsg = EmailCodeError.INSTANCE.getErrorMsg(context, errorCode);
        //添加错误信息
        intent.putExtra("err_msg", errMsg);
        // As when sending a code, EmailCodeError finds the message from the unconverted errorCode;
        // the activities close after both success and failure.
        context.sendBroadcast(intent);
        ActivityRecord.getInstance().finishAll();
    }
}
