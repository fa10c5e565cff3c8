package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.content.res.Resources;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** The SDK's status bar measure for its pages. */
public class NotchUtils {

    /** The status bar's height in pixels: the window's inset once laid out, else the system's dimension. */
    public static int getStatusBarHeight(Activity activity) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        if (insets != null) {
            return insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
