/*
 * The page calls getOrientation and setOrientation on WebView threads, and onActivityResult hands
 * an activity's request and result codes to the page as a script call.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The forum page's bridge (window.LilithForumBridge): the page reads and sets the screen's
 * orientation, and hears the results of the activities the forum screen started.
 */
public class ForumBridge {
    /**
     * The activity and WebView are held weakly so the bridge does not keep a finished screen
     * alive; once either is gone, calls that need it do nothing.
     */
    private final WeakReference<Activity> mActivityRef;
    private final WeakReference<WebView> mWebViewRef;
    private final IOrientation mOrientation;

    public ForumBridge(Activity activity, WebView webView, IOrientation orientation) {
        mActivityRef = new WeakReference<>(activity);
        mWebViewRef = new WeakReference<>(webView);
        mOrientation = orientation;
    }

    public static String getJavaScriptName() {
        return "LilithForumBridge";
    }

    @JavascriptInterface
    public int getOrientation() {
        return mOrientation.getCurrentOrientation();
    }

    @JavascriptInterface
    public void setOrientation(final int screenOrientation) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            // The change runs on the UI thread, since a JavascriptInterface call arrives on a
            // WebView thread.
            activity.runOnUiThread(() -> mOrientation.setForumOrientation(screenOrientation));
        }
    }

    /** Passes the result to the page: window.onLilithForumActivityResult(requestCode, resultCode). */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        WebView webView = mWebViewRef.get();
        if (webView != null) {
            // Only the two codes reach the page, not the result Intent; Locale.US keeps the digits
            // plain ASCII in the script.
            webView.evaluateJavascript(String.format(Locale.US,
                    "window.onLilithForumActivityResult && window.onLilithForumActivityResult(%d, %d)",
                    requestCode, resultCode), null);
        }
    }
}
