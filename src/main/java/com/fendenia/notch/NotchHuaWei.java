package com.fendenia.notch;

import android.app.Activity;

/**
 * Huawei (EMUI, before API 28): com.huawei.android.util.HwNotchSizeUtil, found by reflection;
 * getNotchSize() gives {width, height} in px.
 */
public class NotchHuaWei extends NotchBase {

    public NotchHuaWei(Activity act) {
        super(act);
    }

    private Object call(String method) {
        try {
            Class<?> util = act.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return util.getMethod(method).invoke(null);
        } catch (Exception e) {
            // not an EMUI device
            return null;
        }
    }

    @Override
    public boolean hasNotch() {
        return Boolean.TRUE.equals(call("hasNotchInScreen"));
    }

    @Override
    public int getNotchHeight() {
        Object size = hasNotch() ? call("getNotchSize") : null;
        return size instanceof int[] && ((int[]) size).length > 1 ? ((int[]) size)[1] : 0;
    }
}
