/*
 * Exposes the forum page's screen facts to JavaScript as one JSON string. getParams joins the
 * notch height and orientation held in PermissionCheck's static fields with the SDK locale's
 * language tag. Each call reads the current values.
 */
package sh.lilith.lilithforum.webview;

import android.webkit.JavascriptInterface;

import com.galnotra.sdk.base.config.SDKConfig;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.utils.PermissionCheck;

/** The forum page's view of its screen (window.LilithForumParams). */
public class JSParamsHelper {
    private static final JSParamsHelper sInstance = new JSParamsHelper();

    public static JSParamsHelper getInstance() {
        return sInstance;
    }

    public static String getJavaScriptName() {
        return "LilithForumParams";
    }

    /** {"notch_height", "orientation", "lang"} as JSON. */
    @JavascriptInterface
    public String getParams() throws JSONException {
        // The two int fields read 0 until something sets them; lang is a BCP 47 tag such as en-US.
        return new JSONObject()
                .put("notch_height", PermissionCheck.height)
                .put("orientation", PermissionCheck.currentOrientation)
                .put("lang", SDKConfig.INSTANCE.getLocale().toLanguageTag())
                .toString();
    }
}
