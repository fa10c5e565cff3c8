package com.galnotra.sdk.base.report;

import android.content.Context;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.report.dap.DAPPurchaseEvent;
import com.galnotra.sdk.report.dap.DapBaseEvent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's reports: the SLS tag and common parameters, and the client logs, DAP events and role
 * reports it sends to the report server (POST /report/client_log, /report/dap, /report/role).
 */
public class ReporterCenter {
    private static final ReporterCenter sInstance = new ReporterCenter();

    public static ReporterCenter getInstance() {
        return sInstance;
    }

    /** Who and where the logs come from: the config's SLS tag, the app, the device. */
    public Map<String, String> getSLSTagParam(Context context) {
        ConfigParmsInfo config = SDKConfig.INSTANCE.getConfigParams();
        User user = UserManager.getInstance().getCurrentUser();
        String os = DeviceUtils.isHarmonyOS() ? "harmony" : "android";
        String adId = DeviceUtils.getGoogleAdIdFromCache(context);
        Map<String, String> params = new HashMap<>();
        params.put("sls_tag", SDKRuntime.getInstance().getReportJsonInfo().optString("sls_tag"));
        params.put("app_id", config.getAppId());
        params.put("game_id", config.getGameId());
        params.put("channel", config.getChannelId());
        params.put("pkg", context.getPackageName());
        params.put("idfa", adId);
        params.put("real_idfa", adId);
        params.put("imei", ""); // Android gives apps no IMEI
        params.put("os_type", os);
        params.put("os", os);
        params.put("os_name", os);
        params.put("os_version", DeviceUtils.getOSVersion());
        params.put("device_model", DeviceUtils.getDeviceModel());
        params.put("ip", user == null ? "" : user.getClientIp());
        return params;
    }

    /** What every log carries: the user, env, device and SDK. */
    public Map<String, String> getSLSCommonParam() {
        Context context = SDKRuntime.getInstance().getApplicationContext();
        User user = UserManager.getInstance().getCurrentUser();
        String lilithId = user == null ? null : user.userInfo.getLilithId();
        Map<String, String> params = new HashMap<>();
        params.put("app_uid", user == null ? "" : String.valueOf(user.getAppUid()));
        params.put("lilith_id", lilithId == null ? "" : lilithId);
        params.put("env_id", SDKConfig.INSTANCE.getEnvId());
        params.put("android_id", DeviceUtils.getAndroidId(context));
        params.put("sdk_version", AppUtils.getSDKVersionName(context));
        params.put("language", DeviceUtils.getLilithLanguageCode(SDKConfig.INSTANCE.getLocale()));
        return params;
    }

    /** A client log of the type: its content with the tag and common parameters. */
    public void sendClientLog(String type, HashMap<String, String> content) {
        Map<String, String> params = getSLSTagParam(SDKRuntime.getInstance().getApplicationContext());
        params.putAll(getSLSCommonParam());
        params.putAll(content);
        params.put("log_type", type);
        post("client_log", params);
    }

    /**
     * The event with its parameters (as JSON) and, for a purchase, product, revenue and currency;
     * nothing when the report config turns DAP off.
     */
    public void sendDAPEvent(DapBaseEvent event) {
        if (!SDKRuntime.getInstance().getReportJsonInfo().optBoolean("dap_enabled", true)) {
            return;
        }
        Map<String, String> params = getSLSCommonParam();
        params.put("event_name", event.getEventName());
        params.put("params", new JSONObject(event.getParams()).toString());
        if (event instanceof DAPPurchaseEvent) {
            DAPPurchaseEvent purchase = (DAPPurchaseEvent) event;
            params.put("product_id", purchase.getProductId());
            params.put("revenue", String.valueOf(purchase.getRevenue()));
            params.put("currency", purchase.getCurrency());
        }
        post("dap", params);
    }

    /** The game role, with the report type the game gives (e.g. created, logged in, levelled up). */
    public void reportRoleInfo(int reportType, RoleInfo roleInfo) {
        Map<String, String> params = getSLSCommonParam();
        params.putAll(roleInfo.toReportParams());
        params.put("report_type", String.valueOf(reportType));
        post("role", params);
    }

    private static void post(String kind, Map<String, String> params) {
        HttpsEngine.getInstance().postHttpsRequestAsync("/report/" + kind, params, null, null);
    }
}
