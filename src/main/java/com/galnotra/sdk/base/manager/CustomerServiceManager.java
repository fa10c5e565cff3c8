package com.galnotra.sdk.base.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.web.BrowserStarter;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The customer service: its page (the config's customer_service_url with the psp id, region and
 * the caller's text) in the SDK's full-screen web page, and its unread count from the server.
 */
public class CustomerServiceManager {
    private static final String TAG = "CustomerServiceManager";
    private static final CustomerServiceManager sInstance = new CustomerServiceManager();

    private volatile boolean mDebug;
    private volatile String mPspId = "";
    private volatile String mRegion = "";

    public static CustomerServiceManager getInstance() {
        return sInstance;
    }

    /** In debug the service page opens with its debug tools (query parameter debug=1). */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /** Keeps the psp id and region for the page; the listener hears the unread count on the main thread. */
    public void setUp(String pspId, String region, CustomerServiceInterface.CustomerServiceListener listener) {
        mPspId = pspId == null ? "" : pspId;
        mRegion = region == null ? "" : region;
        Map<String, String> params = new HashMap<>();
        params.put("psp_id", mPspId);
        params.put("region", mRegion);
        HttpsEngine.getInstance().postHttpsRequestAsync("/cs/unread", params, null,
                (success, errCode, data, result, extra) -> {
                    if (success && data != null && listener != null) {
                        listener.onReceiveNotification(data.optInt("count"));
                    } else if (!success) {
                        LLog.w(TAG, "unread count failed: " + errCode);
                    }
                });
    }

    /** Opens the service page; text is the caller's (a champion id, or a JSON object's text). */
    public void showPage(Context context, String text) {
        String url = SDKConfig.INSTANCE.getConfigParams().getCustomerServiceUrl();
        if (TextUtils.isEmpty(url)) {
            LLog.w(TAG, "no customer_service_url in the config");
            return;
        }
        Uri.Builder uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("psp_id", mPspId)
                .appendQueryParameter("region", mRegion)
                .appendQueryParameter("text", text == null ? "" : text);
        if (mDebug) {
            uri.appendQueryParameter("debug", "1");
        }
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            uri.appendQueryParameter("app_uid", String.valueOf(user.getAppUid()));
        }
        BrowserStarter.startWebView(context, new WebViewParams(uri.build().toString()));
    }
}
