package com.galnotra.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galnotra.sdk.common.util.ViewUtils;

/**
 * The SDK's dialogs: set up by init (at construction), hearing their own show and dismiss; a
 * cancel (back key) can also go back in the owner activity; they can keep an immersive activity so.
 */
public class BaseDialog extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    private boolean mCallActivityBackOnCancel;
    private boolean mFitsImmerse;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected void init(Context context) {
        setOnShowListener(this);
        setOnDismissListener(this);
        setOnCancelListener(dialog -> {
            Activity owner = getOwnerActivity();
            if (mCallActivityBackOnCancel && owner != null) {
                owner.onBackPressed();
            }
        });
        if (mFitsImmerse) {
            ViewUtils.fitImmerseToDialog(this, null);
        }
    }

    /** When set, cancelling the dialog also presses back in its activity. */
    public void setCallActivityBackOnCancel(boolean callActivityBackOnCancel) {
        mCallActivityBackOnCancel = callActivityBackOnCancel;
    }

    /** When set before init, the dialog keeps an immersive activity so. */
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
