/*
 * Picks one display-cutout helper for the device in init, then answers cutout queries through it.
 * Until init runs, or when no type matches, base stays null, hasNotch returns false and
 * getNotchHeight returns 0.
 */
package com.fendenia.notch;

import android.os.Build;
import android.util.Log;

import com.fendenia.ursasdk.SDKHelper;

public class NotchUtils {

    /**
     * Shared by all the static methods and assigned only in init.
     */
    private static NotchBase base;

    enum NotchType {
        NONE,
        AndroidP,
        HuaWei,
        XiaoMi,
        OPPO,
        VIVO,
        ;
    }

    public NotchUtils() {
    }

    /**
     * Each helper receives whatever activity SDKHelper holds at this moment, which is null if
     * setAct has not run yet.
     */
    public static void init() {
        NotchType type = getNotchType();
        switch (type) {
            case NONE:
                break;
            case AndroidP:
                base = new NotchAndroidP(SDKHelper.Instance().getAct());
                break;
            case XiaoMi:
                base = new NotchXiaoMi(SDKHelper.Instance().getAct());
                break;
            case HuaWei:
                base = new NotchHuaWei(SDKHelper.Instance().getAct());
                break;
            case OPPO:
                base = new NotchOppo(SDKHelper.Instance().getAct());
                break;
            case VIVO:
                base = new NotchVivo(SDKHelper.Instance().getAct());
                break;
        }
    }

    public static boolean hasNotch() {
        if (base != null) {
            return base.hasNotch();
        }
        return false;
    }

    public static int getNotchHeight() {
        if (base != null) {
            return base.getNotchHeight();
        }
        return 0;
    }

    /**
     * 获取 Notch 类型
     */
    private static NotchType getNotchType() {
        // API level 28 and above always take the platform path, so the manufacturer checks apply
        // only to older releases. For example, a device on API 30 from any maker gets AndroidP.
        if (Build.VERSION.SDK_INT >= 28) {
            return NotchType.AndroidP;
        }
        // Upper-casing the manufacturer makes the substring checks case-insensitive. They are
        // tried in a fixed order and the first match wins.
        String phoneUpperModel = Build.MANUFACTURER.toUpperCase();
        Log.i("Notch", "phoneUpperModel:" + phoneUpperModel);
        if (phoneUpperModel.contains("HUAWEI")) {
            return NotchType.HuaWei;
        } else if (phoneUpperModel.contains("XIAOMI")) {
            return NotchType.XiaoMi;
        } else if (phoneUpperModel.contains("OPPO")) {
            return NotchType.OPPO;
        } else if (phoneUpperModel.contains("VIVO")) {
            return NotchType.VIVO;
        } else {
            return NotchType.NONE;
        }
    }


}
