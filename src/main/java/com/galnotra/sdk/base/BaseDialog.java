package com.galnotra.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

/**
 * The SDK's dialogs: init(Context) sets the dialog up while it is constructed; it hears its own
 * show and dismiss. A dialog may pass a cancel (back) on to its activity, and may take the
 * activity's full-screen (immersive) system UI flags.
 */
public class BaseDialog extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    private boolean mCallActivityBackOnCancel;
    private boolean mFitsImmerse;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        setOnShowListener(this);
        setOnDismissListener(this);
        setOnCancelListener(dialog -> {
            if (mCallActivityBackOnCancel && context instanceof Activity) {
                ((Activity) context).onBackPressed();
            }
        });
        init(context);
    }

    /** Called from the constructor; subclasses set their content here after super.init. */
    protected void init(Context context) {
        Window window = getWindow();
        if (mFitsImmerse && window != null && context instanceof Activity) {
            window.getDecorView().setSystemUiVisibility(
                    ((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    public void setCallActivityBackOnCancel(boolean callActivityBackOnCancel) {
        mCallActivityBackOnCancel = callActivityBackOnCancel;
    }

    /** Read by init: set it before super.init. */
    public void setFitsImmerseFlag(boolean fitsImmerse) {
        mFitsImmerse = fitsImmerse;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
