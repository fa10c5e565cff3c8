package com.galnotra.sdk.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.galnotra.sdk.base.SDKRuntime;

public class DeviceUtils {

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** The device's name as its user set it, else its model. */
    public static String getUserDeviceName() {
        Context context = SDKRuntime.getInstance().getApplicationContext();
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return name == null || name.isEmpty() ? getDeviceModel() : name;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /** The language tag the SDK's servers take, e.g. "en-US" or "zh-CN". */
    public static String getLilithLanguageCode(java.util.Locale locale) {
        return locale.toLanguageTag();
    }
}
