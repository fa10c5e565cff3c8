package com.fendenia.notch;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * API 28 and above: the display cutout the window insets report. Read on each call, so it needs
 * the decor view attached (the game calls NotchUtils once its window shows).
 */
public class NotchAndroidP extends NotchBase {

    public NotchAndroidP(Activity act) {
        super(act);
    }

    private DisplayCutout getCutout() {
        WindowInsets insets = act.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    @Override
    public boolean hasNotch() {
        // WindowInsets gives null for a screen without a cutout.
        return getCutout() != null;
    }

    @Override
    public int getNotchHeight() {
        DisplayCutout cutout = getCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
