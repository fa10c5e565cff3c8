/*
 * Wraps one Toast built by makeCommonText. showAtCenter moves it to the middle of the screen, with
 * no offset, before showing it.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The toast the SDK shows its messages in.
 */
public class CommonToast {

    private final Toast mToast;

    private CommonToast(Toast toast) {
        mToast = toast;
    }

    public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
        return new CommonToast(Toast.makeText(context, text, duration));
    }

    public void showAtCenter() {
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
