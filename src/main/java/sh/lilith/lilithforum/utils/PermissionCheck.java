package sh.lilith.lilithforum.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.galnotra.sdk.common.util.LLog;

/**
 * The forum screen's shared facts: the notch height and the orientation it shows in (the page
 * reads them through JSParamsHelper), and the answers to its permission requests.
 */
public class PermissionCheck {
    private static final String TAG = "PermissionCheck";
    private static final PermissionCheck sInstance = new PermissionCheck();

    public static int height;
    public static int currentOrientation;

    public static PermissionCheck getInstance() {
        return sInstance;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            LLog.d(TAG, "request " + requestCode + ": " + permissions[i] + " "
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        }
    }
}
