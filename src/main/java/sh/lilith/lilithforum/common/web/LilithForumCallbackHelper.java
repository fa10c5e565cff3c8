/*
 * The page's close call arrives on a WebView thread and finishes the activity on its UI thread, if
 * the activity still exists.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

/** The forum page's calls to its host (window.LilithForumCallback): closing the forum. */
public class LilithForumCallbackHelper {
    /**
     * Held weakly so the helper does not keep a finished activity alive.
     */
    private final WeakReference<Activity> mActivityRef;

    public LilithForumCallbackHelper(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public static String getJavaScriptName() {
        return "LilithForumCallback";
    }

    @JavascriptInterface
    public void close() {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            activity.runOnUiThread(activity::finish);
        }
    }
}
