/*
 * Shows a centered, wrap-content loading dialog with an optional text label and a loading image.
 * If the image's drawable is animated, it is started on show and stopped on dismiss. The
 * constructor picks the dialog style, and init inflates the layout and finds both views. The
 * setters and callbacks use those views, so they rely on init having already run.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.base.BaseDialog;
import com.galnotra.sdk.base.ui.R;

public class LoadingDialog extends BaseDialog {

    private TextView mText;
    private ImageView mLoadingImage;

    public LoadingDialog(Context context) {
        // Passes false for callActivityBackOnCancel.
        this(context, false);
    }

    public LoadingDialog(Context context, boolean callActivityBackOnCancel) {
        super(context, R.style.Lilith_SDK_Common_Dialog);
        setCallActivityBackOnCancel(callActivityBackOnCancel);
    }

    @Override
    protected void init(Context context) {
        // Set before super.init runs, so any use of the flag inside the base setup already sees
        // true.
        setFitsImmerseFlag(true);
        super.init(context);
        setContentView(R.layout.lilith_sdk_dialog_loading);
        mText = findViewById(R.id.text);
        mLoadingImage = findViewById(R.id.loading);
        Window window = getWindow();
        if(window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setText(CharSequence text) {
        mText.setText(text);
        return this;
    }

    public LoadingDialog setText(int textResID) {
        mText.setText(textResID);
        return this;
    }

    public LoadingDialog setTextVisibility(int visibility) {
        mText.setVisibility(visibility);
        return this;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Drawable loadingImageDrawable = mLoadingImage.getDrawable();
        // Only an animated drawable is stopped; a static image is left as it is.
        if(loadingImageDrawable instanceof Animatable) {
            Animatable animatable = (Animatable) loadingImageDrawable;
            if(animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Decided on every show, so a dialog shown without setText displays only the image, and
        // text set later appears on the next show.
        setTextVisibility(TextUtils.isEmpty(mText.getText()) ? View.GONE : View.VISIBLE);
        super.onShow(dialog);
        Drawable loadingImageDrawable = mLoadingImage.getDrawable();
        if(loadingImageDrawable instanceof Animatable) {
            Animatable animatable = (Animatable) loadingImageDrawable;
            // The running check keeps a second show from restarting an animation that is already
            // playing.
            if(!animatable.isRunning()) {
                animatable.start();
            }
        }
    }
}
