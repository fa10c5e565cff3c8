/*
 * Answers the page's get_app_info call on the default bridge. It gathers the app and game ids, env
 * id, locale language tag, package name and SDK version into one JSON object and hands it to the
 * callback under the path "lilith/get_app_info", together with the web view kept by the base
 * class.
 */
package com.galnotra.sdk.base.js;

import android.app.Activity;
import android.app.Application;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

/** The default "lilith" bridge of a host's web view (LilithSDKWebApi). */
public class LilithSDKJSInterface extends JSInterfaceObj {
    private static final String TAG = "LilithSDKJSInterface";

    public LilithSDKJSInterface(Activity activity, LilithSDKWebApi.ILilithWebView view) {
        super(activity, view);
    }

    /** The app's ids, env, language and SDK version. */
    @JSCall(name = "get_app_info")
    public void getAppInfo(JSONObject params, Callback callback) {
        // With no callback there is nobody to answer, so nothing is gathered.
        if (callback == null) {
            return;
        }
        Application app = LilithSDK.getInstance().getApplication();
        JSONObject data = new JSONObject();
        try {
            data.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
            data.put("game_id", SDKConfig.INSTANCE.getConfigParams().getGameId());
            data.put("env_id", SDKConfig.INSTANCE.getEnvId());
            data.put("lang", SDKConfig.INSTANCE.getLocale().toLanguageTag());
            data.put("package_name", app.getPackageName());
            data.put("sdk_version", AppUtils.getSDKVersionName(app));
        } catch (JSONException e) {
            // A failed put only logs; the callback still runs with the keys put before the
            // failure.
            LLog.w(TAG, "get_app_info", e);
        }
        callback.onCallback("lilith/get_app_info", getWebView(), data);
    }
}
