/*
 * Sends account-binding requests and applies the server's replies to the current user. accountBind
 * sends event 7, linkGPSMap event 320 and unLinkGPSMap event 321. Each request merges some of:
 * preset account data, the current user's uid and token, and caller parameters. onReceive gets the
 * event id back with the request attributes and the caller's Bundle. On success it updates bound
 * login types, names and tokens, then saves the user through UserManager before notifying
 * observers. Event 7 also stores platform details, third-party info and the last login ID.
 * putGuestUserWhenFirstBind records a not-yet-bound account for auto-login, abroad only.
 */
package com.galnotra.sdk.account.base.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network protocol handler：Account binding
 */
public class BindHandler extends BaseProtoHandler {
    private static final String TAG = "BindHandler";

    /**
     * 进行绑定操作
     * 传入登录参数，SDK自动填入一定的参数
     *
     * @param loginParams 登录参数
     * @param extra       "third_party_open_id"、"third_party_access_token" 第三方信息，
     *                    "user_name" 用户昵称，"user_extra" 用户扩展信息
     */
    public void accountBind(Map<String, String> loginParams, final Bundle extra) {
        // 页面参数优于固定参数
        Map<String, String> params = PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.ACCOUNT);
        // Copies the presets so the shared map is not changed; caller keys then overwrite presets
        // with the same name.
        Map<String, String> sumParams = new HashMap<>(params);
        if (loginParams != null) {
            sumParams.putAll(loginParams);
        }

        // extra is not sent; it comes back unchanged in onReceive, where user_name, third-party
        // ids and user_extra are read from it.
        sendHttpsRequest(7, sumParams, extra);
    }

    /**
     * 进行google pgs绑定
     */
    public void linkGPSMap(Map<String, String> loginParams, final Bundle extra) {
        // 缺省参数
        Map<String, String> params = PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.ACCOUNT);
        Map<String, String> sumParams = new HashMap<>(params);
        // 获取user中的参数信息...填充
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            // Without a current user, the request goes out with no app_uid or app_token.
            sumParams.put("app_uid", "" + user.getAppUid());
            sumParams.put("app_token", user.getAppToken());
        }

        // 页面参数优于固定参数
        if (loginParams != null) {
            // Applied last, so caller values win even over app_uid and app_token.
            sumParams.putAll(loginParams);
        }

        sendHttpsRequest(320, sumParams, extra);
    }

    /**
     * 解绑
     */
    public void unLinkGPSMap() {
        // Carries no preset data, only uid and token, and no extra.
        Map<String, String> sumParams = new HashMap<>();
        // 获取user中的参数信息...填充
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            sumParams.put("app_uid", "" + user.getAppUid());
            sumParams.put("app_token", user.getAppToken());
        }

        sendHttpsRequest(321, sumParams, null);
    }

    @Override
    protected void onReceive(int eventId, Map<String, String> attrs, Bundle extra, boolean result, int errCode, JSONObject
            json) {
        switch (eventId) {
            case 7: {
                if (result) {
                    // Both are read below, so a successful reply missing either is reported as
                    // failure 10021009.
                    if (json == null || attrs == null) {
                        notifyObservers(eventId, false, 10021009, attrs);
                        return;
                    }
                    long app_uid = json.optLong("app_uid");
                    String app_token = json.optString("app_token");
                    // Optional fields default to 0 and null; either default later skips the
                    // UserDetail save.
                    long lilith_id = json.has("lilith_id") ? json.optLong("lilith_id") : 0;
                    String lilith_token = json.has("access_token") ? json.optString("access_token") : null;
                    Map<String, String> bound_info = new HashMap<>();
                    // bound_info stays empty unless the server returns player_id.
                    String player_id = "";
                    if (json.has("player_id")) {
                        player_id = json.optString("player_id");
                        bound_info.put("bound_id", player_id);
                    }

                    // A reply without a token or with uid 0 or below fails with 10021010 and
                    // changes nothing locally.
                    if (TextUtils.isEmpty(app_token) || app_uid <= 0) {
                        notifyObservers(eventId, false, LoginHandler.ERR_BAD_REPLY, attrs);
                        return;
                    }

                    // 整理登录参数信息
                    int loginType = -1;
                    if (attrs.containsKey("type")) {
                        // The request attributes must hold numeric strings; a non-numeric value
                        // throws NumberFormatException out of onReceive.
                        loginType = Integer.parseInt(attrs.get("type"));
                    }
                    int authType = -1;
                    if (attrs.containsKey("auth_type")) {
                        authType = Integer.parseInt(attrs.get("auth_type"));
                    }
                    // 游客登录：type 0 转为 type 1、auth_type 0
                    if (loginType == 0) {
                        // For example, type "0" with auth_type "3" becomes type 1, auth type 0 for
                        // every LoginType lookup below.
                        loginType = 1;
                        authType = 0;
                    }

                    // 获取extra...如果有的话
                    String userName = null;
                    ThirdPartyInfo thirdPartyInfo = null;
                    Bundle accountInfoExtra = new Bundle();
                    if (extra != null) {
                        if (extra.containsKey("user_name")) {
                            userName = extra.getString("user_name");
                        }
                        if (extra.containsKey("third_party_open_id")) {
                            // Third-party info is built only when both open id and access token
                            // are present; otherwise nothing is stored for it.
                            if (extra.containsKey("third_party_access_token")) {
                                thirdPartyInfo = new ThirdPartyInfo(app_uid, LoginType.parseValue(loginType, authType),
                                        extra.getString("third_party_open_id"), extra.getString("third_party_access_token"));
                            }
                        }

                        if (extra.containsKey("user_extra")) {
                            Bundle userExtra = extra.getBundle("user_extra");
                            if (userExtra != null && !userExtra.isEmpty()) {
                                // Copied into accountInfoExtra, which is passed to putUserExtra
                                // later.
                                accountInfoExtra.putAll(userExtra);
                            }
                        }
                    }

                    UserManager userManager = UserManager.getInstance();
                    User user = userManager.getCurrentUser();
                    // Every result is written onto the current user, so without one the bind fails
                    // with 10021011.
                    if (user == null) {
                        notifyObservers(eventId, false, 10021011, attrs);
                        return;
                    }
                    // type 为 1 时回填绑定的邮箱或手机号
                    if (loginType == 1) {
                        // Abroad the email comes from the request attribute player_id; otherwise
                        // the phone comes from the reply's player_id. Set before
                        // putGuestUserWhenFirstBind, whose e-mail branch reads it for the name.
                        if (SDKConfig.INSTANCE.isForeign()) {
                            user.userInfo.setBindEmail(attrs.get("player_id"));
                        } else {
                            user.userInfo.setBindPhone(player_id);
                        }
                    }
                    // 首次绑定时记录当前账号
                    putGuestUserWhenFirstBind(user, LoginType.parseValue(loginType, authType));

                    // userName is null when extra has no user_name, and it is still passed.
                    user.setName(userName);
                    user.userInfo.addBoundLoginType(LoginType.parseValue(loginType, authType), bound_info);
                    // A missing lilith_id is stored as "0".
                    user.userInfo.setLilithId(String.valueOf(lilith_id));
                    user.userInfo.setLilithToken(lilith_token);

                    // 处理qq、wx信息
                    String qq_name = json.optString("qq_nickname");
                    String wx_name = json.optString("wx_nickname");
                    String wb_name = json.optString("wb_nickname");

                    // 处理QQ的绑定
                    if (!TextUtils.isEmpty(qq_name)) {
                        Map<String, String> qq_info = new HashMap<>();
                        qq_info.put("bound_id", qq_name);
                        // Removing first makes the new nickname replace any earlier entry for that
                        // login type.
                        user.userInfo.removeBoundLoginType(LoginType.TYPE_QQ_LOGIN);
                        user.userInfo.addBoundLoginType(LoginType.TYPE_QQ_LOGIN, qq_info);
                    }

                    // 处理微信的绑定
                    if (!TextUtils.isEmpty(wx_name)) {
                        Map<String, String> wx_info = new HashMap<>();
                        wx_info.put("bound_id", wx_name);
                        user.userInfo.removeBoundLoginType(LoginType.TYPE_WECHAT_LOGIN);
                        user.userInfo.addBoundLoginType(LoginType.TYPE_WECHAT_LOGIN, wx_info);
                    }

                    // 处理微博的绑定
                    if (!TextUtils.isEmpty(wb_name)) {
                        Map<String, String> wb_info = new HashMap<>();
                        wb_info.put("bound_id", wb_name);
                        user.userInfo.removeBoundLoginType(LoginType.TYPE_WEIBO_LOGIN);
                        user.userInfo.addBoundLoginType(LoginType.TYPE_WEIBO_LOGIN, wb_info);
                    }

                    user.userInfo.putUserExtra(accountInfoExtra);
                    user.userInfo.setNeedBindAccount(false);
                    // Saved only after all changes above, so the stored user includes them.
                    userManager.setCurrentUser(user);
                    AccountSQLiteHelper sqLiteHelper = AccountSQLiteHelper.getInstance(SDKConfig.INSTANCE.getContext());

                    // 储存用户的详细信息
                    if (lilith_id > 0 && !TextUtils.isEmpty(lilith_token)) {
                        UserDetail userDetail = new UserDetail(user);
                        userDetail.setPlatformID(lilith_id);
                        userDetail.setPlatformToken(lilith_token);
                        userManager.setCurrentUserDetail(userDetail);
                    }
                    // 储存第三方信息
                    if (thirdPartyInfo != null) {
                        sqLiteHelper.insertThirdPartyInfo(thirdPartyInfo, true);
                    }
                    // With no context, the last-account preference is skipped.
                    SharedPreferences spf = SDKConfig.INSTANCE.getContext() == null ? null : SDKConfig.INSTANCE.getContext().getSharedPreferences
                            (Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
                    if (spf != null) {
                        spf.edit().putLong("last_login_ID", app_uid).apply();
                    }

                    // The reply json is passed along so observers can read fields beyond those
                    // applied here.
                    notifyObservers(eventId, true, 0, attrs, json);
                } else {
                    LLog.re(TAG, "bind failed . errorInfo-->" + json);
                    notifyObservers(eventId, false, errCode, attrs, json);
                }
            }
            break;
            case 320://0x140 绑定gps
            case 321:// 0x141 解绑
                // Bind and unbind share this path; only the block below differs.
                if (result) {
                    // A success with no reply body carries no nickname and no new token.
                    if (json == null) {
                        json = new JSONObject();
                    }
                    UserManager userManager = UserManager.getInstance();
                    User user = userManager.getCurrentUser();
                    if (user == null) {
                        LLog.e(TAG, "user is null");
                        return;
                    }
                    // 添加或者删除绑定...
                    if (eventId == 320) {
                        // The nickname is set before putGuestUserWhenFirstBind, whose PGS branch
                        // reads it for the auto-login name.
                        user.userInfo.setBindPGSName(json.optString("pgs_nickname"));
                        putGuestUserWhenFirstBind(user, LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
                        // 绑定...
                        user.userInfo.addBoundLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
                    } else {
                        // 更新本地的信息缓存
                        user.userInfo.removeBoundLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
                        // Unbinding clears the bound type and resets the nickname to an empty
                        // string.
                        user.userInfo.setBindPGSName("");
                    }

                    // When the reply carries a new token, both the user and its auto-login entry
                    // with the same uid are updated so they match.
                    if (!TextUtils.isEmpty(json.optString("app_token"))) {
                        String newToken = json.optString("app_token");
                        user.setAppToken(newToken);
                        AutoLoginUtil.INSTANCE.refreshAutoLoginUserToken(user.getAppUid(), newToken);
                    }
                    userManager.setCurrentUser(user);
                    notifyObservers(eventId, true, 0, attrs, json);
                } else {
                    // Failure leaves local state untouched and forwards the server's error code.
                    notifyObservers(eventId, false, errCode, attrs, json);
                }
                break;
        }
    }

    /**
     * 海外首次绑定时，记录当前账号用于自动登录
     */
    private void putGuestUserWhenFirstBind(User user, LoginType loginType) {
        // 海外...需要做用户的记录
        if (SDKConfig.INSTANCE.isForeign() && user != null && !user.userInfo.aboradHasBindAnyOne()) {
            LLog.d(TAG, "putGuestUserWhenFirstBind: loginType = " + loginType.getLoginType() + ", " + loginType.getAuthType());
            String name = "";
            // 邮箱
            if (loginType == LoginType.TYPE_EMAIL_LOGIN || loginType == LoginType.TYPE_LILITH_LOGIN) {
                LLog.d(TAG, "putGuestUserWhenFirstBind: set name");
                name = user.userInfo.getBindEmail();
            }
            // PGS登录
            else if (loginType == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
                name = user.userInfo.getBindPGSName();
            }

            // The current uid, token, type, name and last login time are stored for auto-login.
            AutoLoginUser autoLoginUser = new AutoLoginUser(user.getAppUid(), user.getAppToken(), loginType, name,
                    user.getLastLoginTime());
            AutoLoginUtil.INSTANCE.putAutoLoginUser(autoLoginUser);
        }
    }
}
