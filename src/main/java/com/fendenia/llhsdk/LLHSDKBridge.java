/*
 * Exposes static entry points that the Unity side calls to drive LilithSDK and related services,
 * and sends results back as UrsaSDK.sendUnityMsg messages. Most calls forward directly to the SDK.
 * The stateful parts are three. First, a per-account cache of reward SKUs that LLHSDKObserver
 * fills and consumeGoogleRewards drains. Second, achievement reports that answer asynchronously
 * with a JSON message. Third, game-stats reports that do the same and echo the caller's request
 * id. consumeGoogleRewards only accepts the account id last given to setGoogleRewardAccount, and
 * initGoogleAchievements decides whether both achievement calls do anything.
 */
package com.fendenia.llhsdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.achievement.LLHAchievement;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.scanlogin.ScanLoginManager;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.gamekit.fau.FauKitServiceFactory;
import com.galnotra.sdk.gamekit.fau.FauResultCallback;
import com.galnotra.sdk.gamestats.LLHGameStats;
import com.galnotra.sdk.payment.LLHProductPayParams;
import com.galnotra.sdk.payment.cashier.CashierOptionParams;
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference;
import com.galnotra.sdk.payment.iap.IapProductDetail;
import com.galnotra.sdk.payment.iap.IapProductType;
import com.galnotra.sdk.payment.iap.IapServiceFactory;
import com.galnotra.sdk.report.LLHReport;
import com.galnotra.sdk.report.dap.DAPEvent;
import com.galnotra.sdk.report.dap.DAPPurchaseEvent;
import com.fendenia.ursasdk.SDKHelper;
import com.fendenia.ursasdk.UrsaSDK;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

public class LLHSDKBridge {
    /**
     * Set by initGoogleAchievements and volatile, so reads on other threads see it. Both
     * achievement calls return false while it is false.
     */
    private static volatile boolean googleAchievementsConfigured;
    /**
     * Account the cached SKUs belong to, 0 until the first setGoogleRewardAccount. It is read and
     * written under the class lock, like the SKU set.
     */
    private static long googleRewardAccount;
    /**
     * Insertion-ordered and duplicate-free, so a SKU delivered twice is stored once and
     * getPendingGoogleRewards lists SKUs in arrival order.
     */
    private static final LinkedHashSet<String> googleRewardSkus = new LinkedHashSet<>();
    /**
     * Strict Gson used both to parse game-stats properties, where it rejects lenient JSON syntax,
     * and to write their result messages.
     */
    private static final Gson googleGameStatsJson = new GsonBuilder().setStrictness(Strictness.STRICT).create();
    /**
     * Updated by LLHSDKObserver from the cashier config after each login; false until then.
     */
    public static boolean isCashierOpen = false;
    /**
     * Cleared by checkShowPupAuth when it opens the authorization page.
     */
    public static boolean isNeedShowPupAuth = false;

    /**
     * Switching to a different uid discards SKUs cached for the previous account, so they cannot
     * be consumed under another login. Passing the same uid keeps them.
     */
    public static synchronized void setGoogleRewardAccount(long accountId) {
        if (googleRewardAccount != accountId) {
            googleRewardSkus.clear();
            googleRewardAccount = accountId;
        }
    }

    /**
     * Adds each non-null, non-empty SKU, then sends OnGoogleRewardsAvailable with an empty
     * payload; Unity reads the list through getPendingGoogleRewards. Null or empty arrays, or
     * arrays holding only blank entries, send nothing.
     */
    public static synchronized void cacheGoogleRewards(String[] skus) {
        boolean changed = false;
        if (skus == null || skus.length == 0)
            return;

        for (String sku : skus) {
            if (sku == null || sku.isEmpty()) {
                continue;
            }

            googleRewardSkus.add(sku);
            // Set even when the SKU was already cached, so a repeated delivery still triggers a
            // notification.
            changed = true;
        }

        if (!changed)
            return;

        UrsaSDK.sendUnityMsg("OnGoogleRewardsAvailable", "");
    }

    public static synchronized String getPendingGoogleRewards() {
        // Serializes the set as a JSON array in arrival order, e.g. ["gem_pack","coin_pack"]; an
        // empty cache gives [].
        return new Gson().toJson(googleRewardSkus);
    }

    /**
     * Validates synchronously and returns true once the consume is queued on the UI thread; the
     * SDK outcome is not reported back here. accountId is compared with the cached uid as a
     * decimal string, so uid 42 matches only "42". Every SKU must be non-empty and currently
     * cached, and each needs a non-null token at the same index; otherwise nothing is queued.
     */
    public static synchronized boolean consumeGoogleRewards(String[] skus, String[] tokens, String accountId) {
        if (
            skus == null || tokens == null
            || !String.valueOf(googleRewardAccount).equals(accountId)
            || skus.length == 0
            || skus.length != tokens.length
        ) {
            return false;
        }

        for (int i = 0; i < skus.length; ++i) {
            if (
                skus[i] == null || skus[i].isEmpty()
                || tokens[i] == null
                || !googleRewardSkus.contains(skus[i])
            ) {
                return false;
            }
        }

        // The lambda may run after this method returns, so the account is checked again under the
        // lock. If a different login cleared the cache in between, the queued consume is dropped.
        SDKHelper.Instance().getAct().runOnUiThread(() -> {
            synchronized (LLHSDKBridge.class) {
                if (!String.valueOf(googleRewardAccount).equals(accountId))
                    return;

                // SKUs leave the cache before the SDK call so a second request cannot consume them
                // again. The catch puts them back so they can be retried.
                googleRewardSkus.removeAll(Arrays.asList(skus));

                try {
                    LilithSDK.getInstance().consumeGoods(skus, tokens);
                } catch (Exception e) {
                    googleRewardSkus.addAll(Arrays.asList(skus));
                    UrsaSDK.LogError("consumeGoogleRewards: " + e);
                }
            }
        });
        return true;
    }

    public static void initGoogleAchievements() {
        // Looks the resource up by name at run time. getIdentifier gives 0 when the app defines no
        // such string, and that case is treated as an empty id.
        var act = SDKHelper.Instance().getAct();
        var projectIdResId = act.getResources().getIdentifier(
            "game_services_project_id",
            "string",
            act.getPackageName()
        );
        var projectId = projectIdResId == 0 ? "" : act.getString(projectIdResId);

        // A blank or whitespace-only id counts as unconfigured.
        googleAchievementsConfigured = !projectId.trim().isEmpty();
        if (!googleAchievementsConfigured) {
            UrsaSDK.LogError("Google achievement: game_services_project_id is not configured");
        }
    }

    /**
     * Returns false only when not configured. Otherwise true means the load was queued, and the
     * outcome arrives as OnGoogleAchievementsLoaded. The achievement list itself is not forwarded
     * to Unity.
     */
    public static boolean loadGoogleAchievements() {
        if (!googleAchievementsConfigured)
            return false;

        // The app uid at call time marks the session. Each later stage drops its result if the uid
        // has changed, so a reply started before an account switch never reaches Unity.
        var session = SDKHelper.Instance().getAppUid();
        SDKHelper.Instance().getAct().runOnUiThread(() -> {
            if (SDKHelper.Instance().getAppUid() != session)
                return;

            try {
                LLHAchievement.loadAchievements((success, errorCode, errorMessage, achievements) -> {
                    if (SDKHelper.Instance().getAppUid() != session)
                        return;

                    onGoogleAchievementsLoaded(success, errorCode, errorMessage);
                });
            } catch (Exception e) {
                if (SDKHelper.Instance().getAppUid() != session)
                    return;

                // A synchronous SDK exception is reported like a failed load, with error code -1
                // and the exception text as the message.
                onGoogleAchievementsLoaded(false, -1, e.toString());
            }
        });
        return true;
    }

    private static void onGoogleAchievementsLoaded(boolean success, int errorCode, String errorMessage) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("errorCode", errorCode);
        result.put("errorMessage", errorMessage);

        UrsaSDK.sendUnityMsg("OnGoogleAchievementsLoaded", new Gson().toJson(result));
    }

    /**
     * googleId names the achievement and value is passed as its step count. taskId and requestId
     * are only echoed in OnGoogleAchievementResult so the caller can match the reply. It uses the
     * same session check and -1 error path as loadGoogleAchievements.
     */
    public static boolean reportGoogleAchievement(int taskId, int value, int requestId, String googleId) {
        if (!googleAchievementsConfigured)
            return false;

        var session = SDKHelper.Instance().getAppUid();
        SDKHelper.Instance().getAct().runOnUiThread(() -> {
            if (SDKHelper.Instance().getAppUid() != session)
                return;

            try {
                LLHAchievement.setAchievementSteps(googleId, value, (success, errorCode, errorMessage) -> {
                    if (SDKHelper.Instance().getAppUid() != session)
                        return;

                    onGoogleAchievementResult(taskId, value, requestId, success, errorCode, errorMessage);
                });
            } catch (Exception e) {
                if (SDKHelper.Instance().getAppUid() != session)
                    return;

                onGoogleAchievementResult(taskId, value, requestId, false, -1, e.toString());
            }
        });
        return true;
    }

    private static void onGoogleAchievementResult(int taskId, int value, int requestId,
                                                  boolean success, int errorCode, String errorMessage) {
        Map<String, Object> result = new HashMap<>();
        result.put("taskid", taskId);
        result.put("value", value);
        result.put("requestId", requestId);
        result.put("success", success);
        result.put("errorCode", errorCode);
        result.put("errorMessage", errorMessage);

        UrsaSDK.sendUnityMsg("OnGoogleAchievementResult", new Gson().toJson(result));
    }

    /**
     * progressId selects the progress entry; the eventId "progressUpdate" only labels the reply's
     * eventName.
     */
    public static boolean reportGoogleGameProgress(long progressId, String properties, int requestId) {
        return reportGoogleGameStats(progressId, "progressUpdate", properties, requestId, true);
    }

    /**
     * Events carry no progress id, so 0 is passed and ignored on this path.
     */
    public static boolean reportGoogleGameEvent(String eventId, String properties, int requestId) {
        return reportGoogleGameStats(0, eventId, properties, requestId, false);
    }

    /**
     * Always returns true, because every outcome, including bad properties, is delivered as
     * OnGoogleGameStatsResult tagged with requestId. Unlike the achievement calls, this runs on
     * the caller's thread and has no configuration gate or session check.
     */
    private static boolean reportGoogleGameStats(long progressId, String eventId, String properties,
                                                 int requestId, boolean isProgress) {
        var reportType = isProgress ? "progress" : "event";
        Map<String, Object> gamePlayProperties;
        try {
            gamePlayProperties = parseGoogleGameStatsProperties(properties);
        } catch (RuntimeException e) {
            onGoogleGameStatsResult(requestId, reportType, eventId, false, -5, e.getMessage());
            return true;
        }

        try {
            if (isProgress) {
                LLHGameStats.reportProgress(progressId, gamePlayProperties,
                    (success, errorCode, errorMessage) ->
                        onGoogleGameStatsResult(requestId, reportType, eventId,
                            success, errorCode, errorMessage));
            } else {
                LLHGameStats.reportEvent(eventId, gamePlayProperties,
                    (success, errorCode, errorMessage) ->
                        onGoogleGameStatsResult(requestId, reportType, eventId,
                            success, errorCode, errorMessage));
            }
        } catch (Exception e) {
            // -1 marks an exception thrown by the SDK call itself, as opposed to -5 for rejected
            // properties.
            onGoogleGameStatsResult(requestId, reportType, eventId, false, -1, e.toString());
        }
        return true;
    }

    /**
     * Turns a flat JSON object into a map of Boolean, String, Long or Double values. Null or empty
     * input gives null, meaning no properties are sent.
     */
    private static Map<String, Object> parseGoogleGameStatsProperties(String properties) {
        if (properties == null || properties.isEmpty()) {
            return null;
        }

        Map<String, Object> result = new HashMap<>();
        JsonObject json = googleGameStatsJson.fromJson(properties, JsonObject.class);
        if (json == null) {
            throw new IllegalArgumentException("Properties must be a JSON object");
        }

        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement valueEl = entry.getValue();
            // Nested objects, arrays and JSON null are rejected, so the map holds only scalars.
            if (!valueEl.isJsonPrimitive()) {
                throw new IllegalArgumentException("Unsupported property: " + entry.getKey());
            }

            JsonPrimitive value = valueEl.getAsJsonPrimitive();
            if (value.isBoolean()) {
                result.put(entry.getKey(), value.getAsBoolean());
            } else if (value.isString()) {
                result.put(entry.getKey(), value.getAsString());
            } else {
                // getAsString keeps the number's source text, so a decimal point or exponent
                // decides the type. For example, 3 becomes Long 3, while 1.5 and 1e3 become Double
                // 1.5 and 1000.0.
                String number = value.getAsString();
                if (number.indexOf('.') >= 0 || number.indexOf('e') >= 0 || number.indexOf('E') >= 0) {
                    double doubleValue = Double.parseDouble(number);
                    // A literal such as 1e400 overflows to infinity and is rejected here.
                    if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
                        throw new IllegalArgumentException("Non-finite property: " + entry.getKey());
                    }
                    result.put(entry.getKey(), doubleValue);
                } else {
                    // Integers beyond the long range, e.g. 9223372036854775808, throw
                    // NumberFormatException, which the caller reports as -5.
                    result.put(entry.getKey(), Long.parseLong(number));
                }
            }
        }
        return result;
    }

    /**
     * A null event id or message becomes "", so both keys stay in the JSON; Gson leaves out null
     * map values by default.
     */
    private static void onGoogleGameStatsResult(int requestId, String reportType, String eventId,
                                                boolean success, int errorCode, String errorMessage) {
        Map<String, Object> result = new HashMap<>();
        result.put("requestId", requestId);
        result.put("reportType", reportType);
        result.put("eventName", eventId == null ? "" : eventId);
        result.put("success", success);
        result.put("errorCode", errorCode);
        result.put("errorMessage", errorMessage == null ? "" : errorMessage);

        UrsaSDK.sendUnityMsg("OnGoogleGameStatsResult", googleGameStatsJson.toJson(result));
    }

    public static void initLLHConfig(){
        SDKHelper.Instance().getAct().initLLHConfig();
    }

    public static int getSDKInitState(){
        return SDKHelper.Instance().getAct().getSdkInitState().value();
    }

    public static String getSDKInitFailCode(){
        return SDKHelper.Instance().getAct().getSdkInitFailCode();
    }

    public static void login(){
        LilithSDK.getInstance().startLogin(SDKHelper.Instance().getAct());
    }

    public static void switchOrLinkAccount(){
        LilithSDK.getInstance().switchOrLinkAccount(SDKHelper.Instance().getAct());
    }

    /**
     * getAppId and the getters through getDevModel log any exception and return "", so Unity
     * receives an empty string instead of a failure.
     */
    public static String getAppId(){
        try {
            return LilithSDK.getInstance().getAppId();
        }
        catch (Exception e)
        {
            UrsaSDK.LogError(e.toString());
            return "";
        }
    }

    public static String getAppUid(){
        try {
            return String.valueOf(SDKHelper.Instance().getAppUid());
        }
        catch (Exception e)
        {
            UrsaSDK.LogError(e.toString());
            return "";
        }
    }

    public static String getAppToken(){
        try {
            return SDKHelper.Instance().getAppToken();
        }
        catch (Exception e)
        {
            UrsaSDK.LogError(e.toString());
            return "";
        }
    }

    public static int getLoginType(){
        return SDKHelper.Instance().getLoginType().getLoginType();
    }

    public static String getAndroidID(){
        // Stays "" while SDKHelper has no app info.
        String retStr = "";
        try {
            if(SDKHelper.Instance().getAppInfo() != null) {
                retStr = SDKHelper.Instance().getAppInfo().getAndroidId();
            }
            return retStr;
        }
        catch (Exception e)
        {
            UrsaSDK.LogError(e.toString());
            return "";
        }
    }

    public static String getGoogleID(){
        String retStr = "";
        try {
            if(SDKHelper.Instance().getAppInfo() != null) {
                retStr = SDKHelper.Instance().getAppInfo().getGoogleAid();
            }
            return retStr;
        }
        catch (Exception e)
        {
            UrsaSDK.LogError(e.toString());
            return "";
        }
    }

    public static String getDevModel(){
        String retStr = "";
        try {
            if(SDKHelper.Instance().getAppInfo() != null) {
                retStr = SDKHelper.Instance().getAppInfo().getDeviceModel();
            }
            return retStr;
        }
        catch (Exception e)
        {
            UrsaSDK.LogError(e.toString());
            return "";
        }
    }

    public static String getCountry(){
        Locale locale = DeviceUtils.getLocal(SDKHelper.Instance().getAct());
        if (locale != null) {
            return locale.getCountry();
        }
        return "";
    }

    public static String getChannel(){
        if(SDKHelper.Instance().getAppInfo() != null) {
            return SDKHelper.Instance().getAppInfo().getChannel();
        }
        return "";
    }

    public static String getOSVer(){
        return DeviceUtils.getOSVersion();
    }

    public static String getIp(){
        return SDKHelper.Instance().getClientIP();
    }

    public static String getLanguage(){
        try {
            if(SDKHelper.Instance().getAppInfo() != null) {
                return SDKHelper.Instance().getAppInfo().getLanguage();
            }
        }
        catch (Exception ignored){}
        return "";
    }

    public static String getLogicPkgName(){
        if(SDKHelper.Instance().getAppInfo() != null) {
            return SDKHelper.Instance().getAppInfo().getPackageName();
        }
        return "";
    }

    public static void setSDKLanguage(String lang){
        // Accepts "lang" or "lang_COUNTRY". For example, "zh_CN" becomes Locale("zh","CN") and
        // "en" becomes Locale("en"); parts after a second underscore are ignored.
        if (lang.contains("_")) {
            String[] langAndCountry = lang.split("_");
            Locale locale = new Locale(langAndCountry[0], langAndCountry[1]);
            LilithSDK.getInstance().setLocale(locale);
        }
        else {
            Locale locale = new Locale(lang);
            LilithSDK.getInstance().setLocale(locale);
        }
    }

    /**
     * Returns the SDK's report fields as a flat JSON object string, or "{}" if collecting them
     * throws.
     */
    public static String getGameServerReportParam() {
        try {

            // 获取日志上报时必须携带的通用字段，服务器日志接入中使用。
            Map<String, String> params = LLHReport.INSTANCE.getGameServerReportParams(SDKHelper.Instance().getAct());

            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            String jsonString = jsonObject.toString();

            UrsaSDK.Log("getGameServerReportParam " + jsonString);
            return jsonString;

        } catch (Exception e) {
            System.err.println("获取游戏服务器参数失败: " + e.getMessage());
            return "{}";
        }
    }



    public static void reportRoleInfo(int reportType,String roleId, String roleName, int serverId, int level, int vipLevel, long roleCreateTime) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerId(serverId);
        // The numeric server id also fills the string report id and the server name, e.g. 12 gives
        // "12" for both.
        roleInfo.setServerIdForReport(String.valueOf(serverId));
        roleInfo.setServerName(String.valueOf(serverId));
        roleInfo.setLevel(level);
        roleInfo.setVipLevel(vipLevel);
        // Multiplied by 1000 in long arithmetic, e.g. 1700000000 becomes 1700000000000.
        roleInfo.setCreateRoleTime(roleCreateTime * 1000);
        LilithSDK.getInstance().reportRoleInfo(SDKHelper.Instance().getAct(), reportType, roleInfo);
    }

    /**
     * Queries in-app product details asynchronously. Success sends the detail list as JSON on
     * OnQueriedPayProduct. Failure sends "error-<code>-<message>" on the same message, so Unity
     * tells the two apart by the prefix.
     */
    public static void queryPayProduct(String[] ids){
        IapServiceFactory.getInstance().queryProductDetailsAsync(
            IapProductType.INAPP,
            Arrays.asList(ids),
            new SimpleResultCallback<>() {
                @Override
                public void onSuccess(List<IapProductDetail> result) {
                    UrsaSDK.sendUnityMsg("OnQueriedPayProduct", new Gson().toJson(result));
                }

                @Override
                public void onError(int code, String message, Unit ext) {
                    UrsaSDK.sendUnityMsg("OnQueriedPayProduct",
                        String.format(Locale.CHINESE, "error-%d-%s", code, message));
                }
            }
        );
    }

    public static void payGlobal(
        String productId, String orderId, boolean needCashier,
        String cashierPageId, int pageType, int defaultPayChannel,
        String specifyPayWay
    ) {
        var productPayParams = new LLHProductPayParams(productId, IapProductType.INAPP, orderId, "");
        var paymentPref = LLHStoreKitPaymentPreference.NATIVE;
        // Only channel 1 selects the cashier preference; every other value, including 0, keeps
        // NATIVE.
        if (defaultPayChannel == 1) {
            paymentPref = LLHStoreKitPaymentPreference.CASHIER;
        }

        productPayParams.setCashierOptionParams(
            new CashierOptionParams(needCashier, cashierPageId, pageType, paymentPref, specifyPayWay)
        );
        LilithSDK.getInstance().startPay(SDKHelper.Instance().getAct(), productPayParams);
    }


    /**
     * eventCategory is not used; only the event name and the key/value pairs reach the DAP event.
     */
    public static void report(String eventName,String eventCategory,String... args) {
        // eventCategory可不填
        // 参数从0, 2, 4开始都是key
        // 参数从1, 3, 5开始都是value
        Map<String, String> paramMap = SDKHelper.Instance().createParameterMapFromArray(args);
        DAPEvent dapEvent = new DAPEvent(eventName);
        dapEvent.setParams(paramMap);
        LLHReport.INSTANCE.sendDAPEvent(dapEvent);
    }


    public static void sendClientLog(String logName, String[] params, String[] values) {
        HashMap<String,String> map = new HashMap<>();
        // Pairs params[i] with values[i], so values must be at least as long as params; a repeated
        // key keeps its last value.
        for (int i = 0; i < params.length; ++i) {
           map.put(params[i],values[i]);
        }
        LLHReport.INSTANCE.sendClientLog(logName,map);
    }

    /**
     * Same key/value handling as report, with product id, price and currency carried by
     * DAPPurchaseEvent; eventCategory is not used.
     */
    public static void reportWithRevenue(String eventName,String eventCategory,String productId, double productPrice,String currency,String... args) {
        // eventCategory可不填
        // 参数从0, 2, 4开始都是key
        // 参数从1, 3, 5开始都是value
        Map<String, String> paramMap = SDKHelper.Instance().createParameterMapFromArray(args);
        DAPPurchaseEvent dapPurchaseEvent = new DAPPurchaseEvent(eventName,productId,productPrice,currency);
        dapPurchaseEvent.setParams(paramMap);
        LLHReport.INSTANCE.sendDAPEvent(dapPurchaseEvent);
    }



    public static void setCustomerServiceDebug(boolean isDebug) {
        LilithSDK.getInstance().setCustomerServiceDebug(isDebug);
    }

    public static void setUpCustomerService(String pspIdOverride) {
        // Only an empty override falls back to SDKHelper's pspId; any other value, null included,
        // is passed through unchanged.
        String pspId = "".equals(pspIdOverride) ? SDKHelper.Instance().pspId : pspIdOverride;
        LilithSDK.getInstance().setUpCustomerService(
            pspId,
            SDKHelper.Instance().pspBbxRegion,
            new CustomerServiceInterface.CustomerServiceListener() {
                @Override
                public void onReceiveNotification(int count) {
                    // The unread count is forwarded as a decimal string, e.g. "3".
                    UrsaSDK.sendUnityMsg("OnCustomerServiceNotify", String.valueOf(count));
                }
            });
    }

    public static void showCustomService(String championId) {
        LilithSDK.getInstance().showCustomerServicePage(championId);
    }

    public static void showProtocolView(){
        LilithSDK.getInstance().startProtocolViewV2Confirm(SDKHelper.Instance().getAct());
    }

    public static void visitWeb(String url){
        LilithSDK.getInstance().startFullScreenBrowserActivity(SDKHelper.Instance().getAct(), url, 1);
    }

    public static void uploadFile(final String filePath, long mask){
        // Progress updates are ignored; only the final result reaches Unity.
        FauKitServiceFactory.getInstance().uploadFile(filePath, mask, new FauResultCallback(){
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onResult(boolean success, int code, String message) {
                // Sent as code|message|path, e.g. "0|ok|/sdcard/log.zip". The path is echoed so
                // Unity can match the reply to its upload.
                UrsaSDK.sendUnityMsg("OnUploadFileResWithPath", String.format(Locale.CHINESE,
                    "%d|%s|%s", code, message, filePath));

            }
        });
    }

    /**
     * Returns false without opening the scanner when ScanLoginManager reports scan login
     * unavailable.
     */
    public static boolean scanCodeLogin(){
        if (ScanLoginManager.scanLoginValid()) {
            LilithSDK.getInstance().startScanLogin(SDKHelper.Instance().getAct());
            return true;
        }
        return false;
    }

    /**
     * True when the current user has either binding flag set; false when there is no user or no
     * user info.
     */
    public static boolean isBindAnyOne(){
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            var info = user.userInfo;
            if (info != null) {
                return info.domesticHasBindAnyOne() || info.aboradHasBindAnyOne();
            }
        }

        return false;
    }

    /** A failure answers "error-<code>-<message>", as queryPayProduct's does. */
    public static void getStoreCountryCode(){
        // Success sends the bare country code string, so only the error- prefix separates
        // failures.
        IapServiceFactory.getInstance().getStoreCountryCode(
            new SimpleResultCallback<>() {
                @Override
                public void onSuccess(String code) {
                    UrsaSDK.sendUnityMsg("OnGetStoreCountryCode", code);
                }

                @Override
                public void onError(int code, String message, String ext) {
                    UrsaSDK.sendUnityMsg("OnGetStoreCountryCode",
                        String.format(Locale.CHINESE, "error-%d-%s", code, message));
                }
            }
        );
    }

    public static String getSDKVer(){
        return AppUtils.getSDKVersionName(SDKHelper.Instance().getAct());
    }

    /**
     * Tag params are written first and common params second, so a key present in both keeps the
     * common value. Unlike getGameServerReportParam, a failure returns null rather than "{}".
     */
    public static String getSLSParam() {
        try {

            Map<String, String> params = LLHReport.INSTANCE.getSLSTagParam(SDKHelper.Instance().getAct());

            Map<String,String> commonParam = LLHReport.INSTANCE.getSLSCommonParam();

            // 合并params和commonParam
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : commonParam.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }

            String jsonString = jsonObject.toString();

            UrsaSDK.Log("getSLSReportParam " + jsonString);
            return jsonString;

        } catch (Exception e) {
            System.err.println("获取SLS参数失败: " + e.getMessage());
            return null;
        }
    }

    public static void checkShowPupAuth(){
        // The flag is cleared before the page opens, so one request shows the page at most once.
        if (isNeedShowPupAuth) {
            isNeedShowPupAuth = false;
            PupAuthManager.INSTANCE.startPupAuthActivity(SDKHelper.Instance().getAct());
        }
    }

    public static boolean isCashierOpen() {
        return isCashierOpen;
    }
}
