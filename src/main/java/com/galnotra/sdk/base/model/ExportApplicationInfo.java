/*
 * Carries six app and device values for the game. All of them are final and set once by the
 * constructor, then read back through getters. The constructor checks nothing, so null values pass
 * through as given.
 */
package com.galnotra.sdk.base.model;

/** The app and device facts the SDK hands to the game. */
public class ExportApplicationInfo {
    private final String androidId;
    private final String googleAid;
    private final String deviceModel;
    private final String channel;
    private final String language;
    private final String packageName;

    public ExportApplicationInfo(String androidId, String googleAid, String deviceModel, String channel,
                                 String language, String packageName) {
        this.androidId = androidId;
        this.googleAid = googleAid;
        this.deviceModel = deviceModel;
        this.channel = channel;
        this.language = language;
        this.packageName = packageName;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getGoogleAid() {
        return googleAid;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getChannel() {
        return channel;
    }

    public String getLanguage() {
        return language;
    }

    public String getPackageName() {
        return packageName;
    }
}
