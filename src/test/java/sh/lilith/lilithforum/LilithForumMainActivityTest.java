/*
 * Opens the forum activity on a landscape WebViewParams page and follows it through its web
 * bridges. The test checks the loaded URL, the requested orientation and the progress view hidden
 * once the page finishes. It also checks the params bridge's JSON, an orientation change from the
 * page that is also saved to shared preferences, a file chooser whose result goes back to the
 * page's callback, and a close call that finishes the activity. Each bridge is fetched from the
 * WebView by its JavaScript name and called as the page would, with the main looper idled so
 * posted work runs before each assertion.
 */
package sh.lilith.lilithforum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.web.FullScreenWebActivity;
import com.galnotra.sdk.base.web.WebViewParams;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.web.ForumBridge;
import sh.lilith.lilithforum.common.web.LilithForumCallbackHelper;
import sh.lilith.lilithforum.webview.ForumWebViewClient;
import sh.lilith.lilithforum.webview.JSParamsHelper;

@RunWith(RobolectricTestRunner.class)
public class LilithForumMainActivityTest {

    @Test
    public void forumOpensItsPageWithBridgesInItsOrientation() throws Exception {
        WebViewParams params = new WebViewParams("https://forum.example.com/");
        params.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The activity reads its URL and orientation from the WebViewParams extra under
        // EXTRA_PARAMS.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LilithForumMainActivity.class)
                .putExtra(FullScreenWebActivity.EXTRA_PARAMS, params);
        LilithForumMainActivity forum = Robolectric.buildActivity(LilithForumMainActivity.class, intent).setup().get();
        // Idling runs the posted setup so the URL is loaded before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView web = shadowOf(forum.getWebView());
        assertEquals("https://forum.example.com/", web.getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, forum.getRequestedOrientation());
        assertTrue(web.getWebViewClient() instanceof ForumWebViewClient);
        View progress = forum.findViewById(R.id.lilith_sdk_web_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress view stays visible until the client's onPageFinished runs.
        web.getWebViewClient().onPageFinished(forum.getWebView(), "https://forum.example.com/");
        assertEquals(View.GONE, progress.getVisibility());

        JSParamsHelper paramsBridge = (JSParamsHelper) web.getJavascriptInterface(JSParamsHelper.getJavaScriptName());
        // The page reads the starting orientation through the params bridge's JSON.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, new JSONObject(paramsBridge.getParams()).getInt("orientation"));

        ((ForumBridge) web.getJavascriptInterface(ForumBridge.getJavaScriptName()))
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The bridge's change is posted, so the looper must be idled first; the value is also
        // stored under lilith_forum_sp_param_last_user_orientation in preferences named after the
        // activity class, where -1 would mean it was never written.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, forum.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, forum.getSharedPreferences(
                LilithForumMainActivity.class.getName(), Activity.MODE_PRIVATE)
                .getInt("lilith_forum_sp_param_last_user_orientation", -1));

        // a file input: the picker's result goes back to the page
        Uri[][] picked = new Uri[1][];
        // FileChooserParams is null here; the activity starts a picker for a result, and the
        // callback waits until that result returns.
        web.getWebChromeClient().onShowFileChooser(forum.getWebView(), files -> picked[0] = files, null);
        Intent chooser = shadowOf(forum).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://docs/1");
        // A RESULT_OK whose data is a Uri is delivered to the picker's request and handed to the
        // callback as a one-element array.
        shadowOf(forum).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);

        ((LilithForumCallbackHelper) web.getJavascriptInterface(LilithForumCallbackHelper.getJavaScriptName())).close();
        // close is handled through the main looper, so idling lets the activity finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forum.isFinishing());
    }
}
