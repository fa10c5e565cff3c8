package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.galnotra.sdk.base.SDKRuntime;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceUtils {

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The Google advertising id last fetched, kept in the app's preferences; "" before any. */
    public static String getGoogleAdIdFromCache(Context context) {
        return devicePrefs(context).getString("google_ad_id", "");
    }

    private static SharedPreferences devicePrefs(Context context) {
        return context.getSharedPreferences("lilith_sdk_device", Context.MODE_PRIVATE);
    }

    /**
     * Asks Play services for the Google advertising id and keeps it for getGoogleAdIdFromCache;
     * blocks, so not on the main thread. Without an answer: the cached id ("" before any).
     */
    public static String getGoogleAdId(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            if (id != null) {
                devicePrefs(context).edit().putString("google_ad_id", id).apply();
                return id;
            }
        } catch (Exception e) {
            LLog.w("DeviceUtils", "no advertising id: " + e);
        }
        return getGoogleAdIdFromCache(context);
    }

    /** True on Huawei's HarmonyOS, whose BuildEx tells the OS brand. */
    public static boolean isHarmonyOS() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(null)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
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

    /** True on an emulator (or a host such as Robolectric), by the build's fingerprint, model and hardware. */
    public static boolean isEmulatorByDeviceCheck() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /** The locale the device shows (null without a context). */
    public static java.util.Locale getLocal(Context context) {
        return context == null ? null : context.getResources().getConfiguration().getLocales().get(0);
    }
}
