package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Window;

/** Dialog helpers. */
public class ViewUtils {

    /** An alert dialog builder in the device's default alert theme. */
    public static AlertDialog.Builder getDeviceAlertBuilder(Activity activity) {
        return new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    /**
     * Keeps a full-screen (immersive) activity so while the dialog shows: the dialog's window takes
     * the system UI flags of the activity (null: the dialog's owner activity).
     */
    public static void fitImmerseToDialog(Dialog dialog, Activity activity) {
        Activity owner = activity != null ? activity : dialog.getOwnerActivity();
        Window window = dialog.getWindow();
        if (owner != null && window != null) {
            window.getDecorView().setSystemUiVisibility(owner.getWindow().getDecorView().getSystemUiVisibility());
        }
    }
}
