package com.fendenia.notch;

import android.app.Activity;

/**
 * vivo (Funtouch OS, before API 28): android.util.FtFeature.isFeatureSupport(0x20) is true on a
 * notch device; FtFeature is found by reflection.
 */
public class NotchVivo extends NotchBase {
    private static final int VIVO_NOTCH = 0x00000020;

    public NotchVivo(Activity act) {
        super(act);
    }

    @Override
    public boolean hasNotch() {
        try {
            Class<?> ft = act.getClassLoader().loadClass("android.util.FtFeature");
            return Boolean.TRUE.equals(ft.getMethod("isFeatureSupport", int.class).invoke(null, VIVO_NOTCH));
        } catch (Exception e) {
            // not a vivo device
            return false;
        }
    }

    @Override
    public int getNotchHeight() {
        return hasNotch() ? getStatusBarHeight() : 0;
    }
}
