/*
 * Reads app and SDK facts from the package manager and the SDK config. showDebugInfo joins them
 * into one debug log line.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.config.SDKConfig;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /** Logs the app and SDK facts when the SDK runs in debug mode. */
    public static void showDebugInfo(Context context) {
        // Returns before any lookup, so runs outside debug mode query nothing.
        if (!SDKConfig.INSTANCE.isDebug()) {
            return;
        }
        LLog.d(TAG, "app=" + getAppName(context) + " version=" + getVersionCode(context)
                + " sdk=" + getSDKVersionName(context) + " env=" + SDKConfig.INSTANCE.getEnvId()
                + " app_id=" + SDKConfig.INSTANCE.getConfigParams().getAppId());
    }

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? null : label.toString();
    }

    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The SDK's version, from the setting lilith_sdk_version_name. */
    public static String getSDKVersionName(Context context) {
        // Gives "" when the setting is absent, the default passed here.
        return AndroidResConfig.getConfigValue(context, "lilith_sdk_version_name", String.class, "");
    }
}
