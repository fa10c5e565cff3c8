package com.fendenia.notch;

import android.app.Activity;

/**
 * OPPO (ColorOS, before API 28): the system feature com.oppo.feature.screen.heteromorphism marks
 * a notch device.
 */
public class NotchOppo extends NotchBase {

    public NotchOppo(Activity act) {
        super(act);
    }

    @Override
    public boolean hasNotch() {
        return act.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public int getNotchHeight() {
        return hasNotch() ? getStatusBarHeight() : 0;
    }
}
