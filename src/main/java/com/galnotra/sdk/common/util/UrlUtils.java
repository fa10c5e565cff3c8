/*
 * Provides URL helpers built on android.net.Uri: an origin comparison that treats an omitted port
 * as the scheme's default, and a query-parameter reader that returns an empty string instead of
 * failing.
 */
package com.galnotra.sdk.common.util;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {

    /**
     * Checks whether two urls share scheme, host and port (a missing port matches the scheme's default).
     * @return true if two urls are same origin, false otherwise or if either url is null
     */
    public static boolean areSameOrigin(String url1, String url2) {
        boolean isSameOrigin = false;
        if (url1 == null || url2 == null) {
            return isSameOrigin;
        }
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);
        // A url lacking a scheme or host, such as a relative path, never matches anything.
        if (uri1.getScheme() == null || uri1.getHost() == null
            || uri2.getScheme() == null || uri2.getHost() == null) {
            isSameOrigin = false;
        } else {
            int defaultPort1 = getDefaultPort(uri1.getScheme());
            int defaultPort2 = getDefaultPort(uri2.getScheme());
            if (uri1.getScheme().equals(uri2.getScheme())
                && uri1.getHost().equals(uri2.getHost())
                && (uri1.getPort() == uri2.getPort() ||
                (uri1.getPort() == -1 && uri2.getPort() == defaultPort2) ||
                (uri2.getPort() == -1 && uri1.getPort() == defaultPort1))) {
                isSameOrigin = true;
            } else {
                isSameOrigin = false;
            }
        }
        return isSameOrigin;
    }

    private static int getDefaultPort(String scheme) {
        switch (scheme) {
            case "http":
                return 80;
            case "https":
                return 443;
            default:
                // Unknown schemes get -1, which only matches another absent port.
                return -1;
        }
    }

    /**
     * 获取url中的指定的参数
     */
    public static String getQueryParams(String url, String paraName) {
        String content = "";
        // Any exception, such as from a null url, leaves the empty result; a missing or empty
        // parameter also yields an empty string.
        try {
            Uri uri = Uri.parse(url);
            if (!TextUtils.isEmpty(uri.getQueryParameter(paraName)))
                content = uri.getQueryParameter(paraName);
        } catch (Exception ex) {
            // unparsable url, return empty content
        }
        return content;
    }
}
