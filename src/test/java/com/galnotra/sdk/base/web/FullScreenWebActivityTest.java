/*
 * Checks the full-screen web page on its own. open starts the page through the SDK from a plain
 * host activity and builds the activity from the intent that was started. One test covers
 * orientation, the loaded URL, a script call through the bridge, and the reload and back buttons.
 * The other covers the error panel and its retry button.
 */
package com.galnotra.sdk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import com.galnotra.sdk.R;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.webkit.LLWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FullScreenWebActivityTest {

    private SDKFullScreenWebActivity open(String url) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each page starts the SDK afresh.
        TestSDK.up().startFullScreenBrowserActivity(host, url, 1);
        return Robolectric.buildActivity(SDKFullScreenWebActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void visitWebOpensPortraitPageWithHeaderAndBridge() throws Exception {
        SDKFullScreenWebActivity page = open("https://example.com/event");
        LLWebView web = page.getWebView();
        ShadowWebView shadow = shadowOf(web);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.currentOrientation());
        assertEquals("https://example.com/event", shadow.getLastLoadedUrl());

        // echo answers with the params it got, so the reply shows how the bridge wraps a result.
        page.injectJSMethod("echo", (context, params, sender) -> sender.success(params));
        ((LLWebView.Bridge) shadow.getJavascriptInterface(LLWebView.JS_NAME))
                .postMessage("{\"method\":\"echo\",\"params\":{\"n\":7},\"callback_id\":\"c1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // A success reply carries code 0, an empty msg and the params as data. The script checks
        // that the callback exists before calling it.
        assertEquals("window.onLLWebViewBridgeCallback && window.onLLWebViewBridgeCallback(\"c1\", "
                + "{\"code\":0,\"msg\":\"\",\"data\":{\"n\":7}})", shadow.getLastEvaluatedJavascript());

        page.getIvFresh().performClick();
        assertEquals(1, shadow.getReloadInvocations());
        // With history, the return button goes back and the page stays open. Without history, the
        // same button finishes the page.
        shadow.setCanGoBack(true);
        page.getIvReturn().performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow.setCanGoBack(false);
        page.getIvReturn().performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadErrorShowsErrorPanelAndRetryReloads() throws Exception {
        SDKFullScreenWebActivity page = open("https://example.com/down");
        View panel = page.findViewById(R.id.lilith_sdk_web_error_panel);
        assertEquals(View.GONE, panel.getVisibility());
        // Reports a load error with code -2 for the page's own URL, which shows the panel.
        page.onReceiveError(page.getWebView(), -2, "host lookup", "https://example.com/down");
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Retry hides the panel and reloads the page once.
        page.findViewById(R.id.lilith_sdk_web_error_retry).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, shadowOf(page.getWebView()).getReloadInvocations());
    }
}
