package com.galnotra.sdk.account.base.handler;

import android.content.Context;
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
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;
import com.galnotra.sdk.report.purchase.PurchaseReportManager;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Network protocol handler: login (command 1). The login info says how: "type"/"auth_type",
 * "player_id" with "code" or "pass" (e-mail, Google id token), or "app_uid" with "app_token" (a
 * saved account). A successful reply becomes the current user and an auto-login entry, with the
 * third-party info of the extra ("third_party_open_id", "third_party_access_token") stored, and
 * ends in the login broadcast and a run of the user's purchase reports. Observers of command 1
 * get (success, errCode, request attrs, reply data, strategy) either way.
 */
public class LoginHandler extends BaseProtoHandler {
    private static final String TAG = "LoginHandler";
    public static final int CMD_LOGIN = 1;
    /** A successful reply without uid or token. */
    public static final int ERR_BAD_REPLY = 10021010;

    /**
     * @param strategy the strategy that gathered the info (may be null); observers get it back
     */
    public void login(Map<String, String> loginInfo, Bundle extra, final BaseLoginStrategy strategy) {
        final Map<String, String> params = new HashMap<>(PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.ACCOUNT));
        if (loginInfo != null) {
            params.putAll(loginInfo);
        }
        // the strategy's extra bundle lives on: the request keeps a copy
        Bundle requestExtra = extra == null ? new Bundle() : new Bundle(extra);
        sendHttpsRequest(CMD_LOGIN, Constants.HttpsConstants.CMD_FILE_MAP.get(CMD_LOGIN), params, requestExtra,
                (success, errCode, data, result, ex) -> onLoginReply(params, ex, success, errCode, data, strategy));
    }

    /** The reply is handled by the listener of login(), which knows the strategy. */
    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean success, int errCode,
                             JSONObject data) {
    }

    private void onLoginReply(Map<String, String> attrs, Bundle extra, boolean success, int errCode, JSONObject data,
                              BaseLoginStrategy strategy) {
        long uid = data == null ? 0 : data.optLong("app_uid");
        String token = data == null ? "" : data.optString("app_token");
        if (success && (uid <= 0 || TextUtils.isEmpty(token))) {
            success = false;
            errCode = ERR_BAD_REPLY;
        }
        if (!success) {
            LLog.w(TAG, "login failed: " + errCode);
            notifyObservers(CMD_LOGIN, false, errCode, attrs, data, strategy);
            return;
        }
        LoginType loginType = LoginType.parseValue(toInt(attrs.get("type")), toInt(attrs.get("auth_type")));
        if (loginType == null) {
            loginType = LoginType.TYPE_NONE;
        }
        long now = System.currentTimeMillis();
        User user = new User(uid, token, loginType, data.optString("name"), now, data.optString("client_ip"));
        JSONArray bound = data.optJSONArray("bound");
        for (int i = 0; bound != null && i < bound.length(); i++) {
            JSONObject item = bound.optJSONObject(i);
            Map<String, String> info = new HashMap<>();
            info.put("bound_id", item.optString("bound_id"));
            user.userInfo.addBoundLoginType(LoginType.parseValue(item.optInt("type"), item.optInt("auth_type")), info);
        }
        user.userInfo.setBindEmail(data.optString("bind_email", null));
        user.userInfo.setBindPGSName(data.optString("pgs_nickname", null));
        user.userInfo.setLilithId(data.optString("lilith_id", null));
        user.userInfo.setLilithToken(data.optString("access_token", null));
        user.userInfo.setSdkServerRegion(data.optString("sdk_region", null));
        user.userInfo.setGmOpenId(data.optString("gm_open_id", null));
        UserManager userManager = UserManager.getInstance();
        userManager.setCurrentUser(user);
        if (data.optLong("lilith_id") > 0) {
            UserDetail detail = new UserDetail(user);
            detail.setPlatformID(data.optLong("lilith_id"));
            detail.setPlatformToken(data.optString("access_token"));
            userManager.setCurrentUserDetail(detail);
        }
        String name = TextUtils.isEmpty(user.userInfo.getBindEmail()) ? user.getName() : user.userInfo.getBindEmail();
        AutoLoginUtil.INSTANCE.putAutoLoginUser(new AutoLoginUser(uid, token, loginType, name, now));
        Context context = SDKConfig.INSTANCE.getContext();
        if (extra != null && extra.containsKey("third_party_open_id") && extra.containsKey("third_party_access_token")) {
            AccountSQLiteHelper.getInstance(context).insertThirdPartyInfo(new ThirdPartyInfo(uid, loginType,
                    extra.getString("third_party_open_id"), extra.getString("third_party_access_token")), true);
        }
        notifyObservers(CMD_LOGIN, true, 0, attrs, data, strategy);
        PurchaseReportManager.INSTANCE.reportOrders();
        CommSendBroadcast.getInstance().notifyLoginOrSwitchAccountSuccess(context);
    }

    private static int toInt(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
