package sh.lilith.lilithforum.utils;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/** The forum's notch handling. */
public class NotchUtils {

    public interface NotchCallback {
        void onNotchHeight(int height);
    }

    /** Reports the height of the display cutout at the top (0 without one) once the window is laid out. */
    public static void doHandleNotch(Activity activity, NotchCallback callback) {
        View decor = activity.getWindow().getDecorView();
        decor.post(() -> {
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            callback.onNotchHeight(cutout == null ? 0 : cutout.getSafeInsetTop());
        });
    }
}
