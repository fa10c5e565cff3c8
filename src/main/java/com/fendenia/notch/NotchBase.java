package com.fendenia.notch;

import android.app.Activity;

/**
 * One device's notch check. Heights are in px; a device without a notch answers false and 0.
 */
public abstract class NotchBase {
    protected final Activity act;

    public NotchBase(Activity act) {
        this.act = act;
    }

    public abstract boolean hasNotch();

    public abstract int getNotchHeight();

    // The vendors below give no notch size of their own: the notch sits inside the status bar.
    protected int getStatusBarHeight() {
        int id = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? act.getResources().getDimensionPixelSize(id) : 0;
    }
}
