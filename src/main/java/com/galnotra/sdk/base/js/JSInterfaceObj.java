package com.galnotra.sdk.base.js;

import android.app.Activity;

import com.galnotra.sdk.LilithSDKWebApi;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * A set of {@link JSCall} methods a page calls under one scheme (LilithSDKWebApi), with the
 * activity and web view they serve.
 */
public abstract class JSInterfaceObj {
    private final WeakReference<Activity> mActivityRef;
    private final LilithSDKWebApi.ILilithWebView mWebView;

    public JSInterfaceObj(Activity activity, LilithSDKWebApi.ILilithWebView view) {
        mActivityRef = new WeakReference<>(activity);
        mWebView = view;
    }

    public Activity getActivity() {
        return mActivityRef.get();
    }

    protected LilithSDKWebApi.ILilithWebView getWebView() {
        return mWebView;
    }

    /** Pushes an event to the page: window.lilithBridge.handleReceivers(name, dataString). */
    protected void callReceiver(String receiverName, JSONObject data) {
        if (mWebView == null) {
            return;
        }
        String dataString = data != null ? data.toString() : null;
        mWebView.llhLoadUrl(String.format(Locale.US, "javascript:window.lilithBridge.handleReceivers(%s, %s)",
                toJsString(receiverName), toJsString(dataString)));
    }

    /** A JS string literal that survives the URL decoding of javascript: URLs. */
    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /** Answers one page call; apiFullPath is "scheme/method". */
    public interface Callback {
        void onCallback(String apiFullPath, LilithSDKWebApi.ILilithWebView iWebView, JSONObject data);
    }
}
