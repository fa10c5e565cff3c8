/*
 * Holds the configuration values that readParkwayConfig copies out of a fetched config object.
 * Each getter returns whatever the last read left in place. The string fields start empty and the
 * host list starts empty, so callers reading before any config get "" or an empty list. The
 * exception is the web URL list, which starts as null.
 */
package com.galnotra.sdk.base.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The SDK's configuration, filled from the fetched parkway config. */
public class ConfigParmsInfo {
    /**
     * These fields are package-private, so other classes in this package can set them without
     * going through readParkwayConfig.
     */
    String appId = "";
    String gameId = "";
    String packName = "";
    String channelId = "";
    String googleClientId = "";
    boolean reportPurchaseFromDap;
    boolean forbiddenLoginOrRegister;
    List<String> sdkHostList = new ArrayList<>();
    /**
     * Null until a config is read, and it stays null when the config has no such key, unlike the
     * host list, which is never null.
     */
    List<String> webUrlList;
    String customerServiceUrl = "";
    boolean scanLoginEnabled;

    /** Takes the values of a fetched parkway config. */
    public void readParkwayConfig(JSONObject config) {
        // optString and optBoolean give "" and false for missing keys, so a config that omits a
        // key clears the earlier value instead of keeping it.
        appId = config.optString("app_id");
        gameId = config.optString("game_id");
        packName = config.optString("pack_name");
        channelId = config.optString("channel_id");
        googleClientId = config.optString("google_client_id");
        reportPurchaseFromDap = config.optBoolean("report_purchase_from_dap");
        forbiddenLoginOrRegister = config.optBoolean("forbidden_login_or_register");
        sdkHostList = toList(config.optJSONArray("sdk_host_list"));
        // has() separates a missing key, which gives null, from a key whose value is not an array,
        // which gives an empty list through toList.
        webUrlList = config.has("web_url_list") ? toList(config.optJSONArray("web_url_list")) : null;
        customerServiceUrl = config.optString("customer_service_url");
        scanLoginEnabled = config.optBoolean("scan_login_enabled");
    }

    /**
     * A null array gives an empty list, and any element that is not a string is taken as its text.
     */
    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String getAppId() {
        return appId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getPackName() {
        return packName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public boolean isReportPurchaseFromDap() {
        return reportPurchaseFromDap;
    }

    public boolean isForbiddenLoginOrRegister() {
        return forbiddenLoginOrRegister;
    }

    public List<String> getSdkHostList() {
        return sdkHostList;
    }

    public List<String> getWebUrlList() {
        return webUrlList;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public boolean isScanLoginEnabled() {
        return scanLoginEnabled;
    }
}
