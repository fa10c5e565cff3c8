/*
 * The hosting activity drives it through its lifecycle calls: onCreate loads the page, onStart and
 * onStop resume and pause the view's WebView, and onShowFileChooser with onActivityResult carries
 * one file request to the system picker and back. At most one file callback is pending, and it is
 * answered with null when replaced, when no picker exists, or on destroy.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.galnotra.sdk.base.web.FullScreenWebActivity;
import com.galnotra.sdk.base.web.WebViewParams;

/**
 * The forum screen's logic: names the page to show, pauses the page while the screen is hidden,
 * and picks files for the page's file inputs.
 */
public class ForumPresenterImpl {
    /**
     * The request code onActivityResult matches to tell the picker's result from others.
     */
    private static final int REQUEST_CHOOSE_FILE = 0x4652;

    private final IForumView mView;
    private ValueCallback<Uri[]> mFileCallback;

    public ForumPresenterImpl(IForumView view) {
        mView = view;
    }

    /** Tells the view the page its launching intent names. */
    public void onCreate(Activity activity) {
        // An intent without these params, or with params of another type, loads nothing.
        Object params = activity.getIntent().getSerializableExtra(FullScreenWebActivity.EXTRA_PARAMS);
        if (params instanceof WebViewParams) {
            mView.onLoadWebPage(((WebViewParams) params).getUrl());
        }
    }

    /** Opens the system picker; the callback gets the picked file, or null. */
    public void onShowFileChooser(Activity activity, ValueCallback<Uri[]> callback) {
        // A callback still pending from an earlier request is answered with null first, so it is
        // not left waiting once replaced.
        answerFileChooser(null);
        mFileCallback = callback;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        try {
            activity.startActivityForResult(Intent.createChooser(pick, null), REQUEST_CHOOSE_FILE);
        } catch (ActivityNotFoundException e) {
            // With no activity to pick files, the new callback is answered with null at once.
            answerFileChooser(null);
        }
    }

    public void onStart() {
        WebView webView = mView.getForumWebView();
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onStop() {
        WebView webView = mView.getForumWebView();
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy(Activity activity) {
        // A request still open when the screen goes away gets null.
        answerFileChooser(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_FILE) {
            return;
        }
        // Only the single URI from getData is taken; a cancelled pick or an empty result gives
        // null.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        answerFileChooser(uri == null ? null : new Uri[]{uri});
    }

    private void answerFileChooser(Uri[] files) {
        if (mFileCallback != null) {
            mFileCallback.onReceiveValue(files);
            // Cleared after answering, so no callback is answered twice.
            mFileCallback = null;
        }
    }
}
