package com.fendenia.notch;

import android.app.Activity;

/**
 * Xiaomi (MIUI, before API 28): system property ro.miui.notch is 1 on a notch device, and the
 * framework dimen "notch_height" holds its height.
 */
public class NotchXiaoMi extends NotchBase {

    public NotchXiaoMi(Activity act) {
        super(act);
    }

    @Override
    public boolean hasNotch() {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Object v = props.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0);
            return Integer.valueOf(1).equals(v);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getNotchHeight() {
        if (!hasNotch()) {
            return 0;
        }
        int id = act.getResources().getIdentifier("notch_height", "dimen", "android");
        return id > 0 ? act.getResources().getDimensionPixelSize(id) : 0;
    }
}
