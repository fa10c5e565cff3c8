/*
 * Sends the SDK's POST requests. postAsync adds the common parameters on the calling thread,
 * resolves a bare path against the configured host and runs postSync on the short-task pool. It
 * then reads "ret" and "data" from the reply and posts the outcome to the listener on the main
 * thread. The two public async entry points differ only in whether the body is a form or JSON.
 * postSync can also be called directly, but it blocks its caller.
 */
package com.galnotra.sdk.base.network;

import android.content.Context;
import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts the SDK's requests to its servers: form or JSON parameters, wrapped with the common ones,
 * on the short-task threads; replies {"ret", "msg", "data"} reach the listener on the main thread.
 */
public class HttpsEngine {
    private static final String TAG = "HttpsEngine";
    /** The error code of a request that got no reply. */
    public static final int ERR_NETWORK = -2;
    private static final HttpsEngine sInstance = new HttpsEngine();
    /**
     * One shared wrapper, handed out so that other code can build the same common parameters.
     */
    private final RequestParamsWrapper mWrapper = new RequestParamsWrapper();

    public interface HttpRequestListener {
        /** data: the reply's "data"; result: the whole reply (null without a reply). */
        void onFinish(boolean success, int errCode, JSONObject data, JSONObject result, Bundle extra);
    }

    /** Adds the common app and device parameters; the caller's own values win. */
    public static class RequestParamsWrapper {
        public Map<String, String> wrapRequestParams(Map<String, String> params) {
            Context context = SDKRuntime.getInstance().getApplicationContext();
            // The common values go in first and the caller's map is added after them, so a
            // caller's "language" replaces the device's.
            Map<String, String> wrapped = new HashMap<>();
            wrapped.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
            wrapped.put("env_id", SDKConfig.INSTANCE.getEnvId());
            wrapped.put("package_name", context.getPackageName());
            wrapped.put("android_id", DeviceUtils.getAndroidId(context));
            wrapped.put("device_model", DeviceUtils.getDeviceModel());
            wrapped.put("os_version", DeviceUtils.getOSVersion());
            wrapped.put("sdk_version", AppUtils.getSDKVersionName(context));
            wrapped.put("language", DeviceUtils.getLilithLanguageCode(SDKConfig.INSTANCE.getLocale()));
            if (params != null) {
                wrapped.putAll(params);
            }
            return wrapped;
        }
    }

    public static HttpsEngine getInstance() {
        return sInstance;
    }

    public RequestParamsWrapper getRequestParamsWrapper() {
        return mWrapper;
    }

    public void postHttpsRequestAsync(String url, Map<String, String> params, Bundle extra, HttpRequestListener listener) {
        postAsync(url, params, extra, listener, false);
    }

    public void postHttpsJsonRequestAsync(String url, Map<String, String> params, Bundle extra, HttpRequestListener listener) {
        postAsync(url, params, extra, listener, true);
    }

    private void postAsync(String url, Map<String, String> params, Bundle extra, HttpRequestListener listener, boolean json) {
        // Wrapping happens before the task is queued, so config and device values are read at call
        // time on the caller's thread.
        final Map<String, String> wrapped = mWrapper.wrapRequestParams(params);
        ThreadManager.getInstance().getShortTaskExecutor().execute(() -> {
            JSONObject reply = null;
            try {
                reply = postSync(resolveUrl(url), wrapped, json);
            } catch (IOException | JSONException e) {
                // An I/O failure or an unparsable reply leaves reply null and is reported below as
                // ERR_NETWORK.
                LLog.w(TAG, "request failed: " + url + " " + e);
            }
            final JSONObject result = reply;
            // No reply, or a reply without "ret", gives -2. Only ret 0 counts as success, so
            // {"ret":5} reaches the listener as failure with code 5.
            int ret = result == null ? ERR_NETWORK : result.optInt("ret", ERR_NETWORK);
            JSONObject data = result == null ? null : result.optJSONObject("data");
            if (listener != null) {
                // The listener gets the caller's extra bundle back unchanged, on the main thread.
                ThreadManager.getUIHandler().post(() -> listener.onFinish(ret == 0, ret, data, result, extra));
            }
        });
    }

    /** A path goes to the first SDK host of the config, or, before the config, to the config host. */
    public String resolveUrl(String url) {
        // Full http or https URLs and null pass through as given.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        // The host is joined to the path by plain concatenation, so host "h" with "/cs/unread"
        // gives "h/cs/unread"; the host must not end in a slash if the path starts with one.
        String host = hosts != null && !hosts.isEmpty() ? hosts.get(0)
                : AndroidResConfig.getConfigValue(SDKRuntime.getInstance().getApplicationContext(),
                "lilith_sdk_config_host", String.class, "");
        return host + url;
    }

    /** Posts on the calling thread and returns the parsed reply. */
    public JSONObject postSync(String url, Map<String, String> params, boolean json) throws IOException, JSONException {
        // params must be non-null here. postAsync always passes its wrapped map, but a direct
        // caller has to pass a map too.
        byte[] body;
        if (json) {
            body = new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
        } else {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Pairs are joined with '&' and no leading separator, for example "a=1&b=2".
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            body = sb.toString().getBytes(StandardCharsets.UTF_8);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect wait is 10 s and the read wait 20 s. A timeout throws an IOException,
            // which the async path treats as no reply.
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(20_000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", json ? "application/json; charset=utf-8"
                    : "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Status 400 or higher reads the error stream, so the server's error JSON can still be
            // parsed and its "ret" reported.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Reading stops at the end of the stream. A null stream leaves the body empty, and new
            // JSONObject then throws a JSONException.
            for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            return new JSONObject(buf.toString("UTF-8"));
        } finally {
            // The connection is closed on both the success and the exception path.
            conn.disconnect();
        }
    }
}
