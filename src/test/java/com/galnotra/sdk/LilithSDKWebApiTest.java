package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LilithSDKWebApiTest {
    private static final String BRIDGE = "jsbridge://com.galnotra.sdk/";
    private static final String REQUESTED = "javascript:window.lilithBridge.onBridgeRequested(";
    private Activity activity;

    /**
     * TestSDK.up brings the SDK up before each test, and the started activity is what the handler
     * and the WebView are created with.
     */
    @Before
    public void setUp() throws Exception {
        TestSDK.up();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bridgeUrlReachesJSCallMethodAndItsCallbackReachesThePage() {
        List<String> loaded = new ArrayList<>();
        LilithSDKWebApi.LilithSDKWebHandler handler = LilithSDKWebApi.getInstance().createHandler(activity, loaded::add);

        // params is %7B%7D, an empty JSON object, and callback_id 7 is echoed in the reply so the
        // page can match it to the request.
        assertTrue(handler.shouldHandleJsBridgeUrl(BRIDGE + "lilith/get_app_info?params=%7B%7D&callback_id=7"));
        // A handled call loads two URLs in order: the handleCallbacks reply, then the
        // onBridgeRequested notice.
        assertEquals(2, loaded.size());
        String reply = loaded.get(0);
        // The method appears as lilith\/get_app_info with its slash escaped, followed by the
        // callback id 7.
        assertTrue(reply, reply.startsWith("javascript:window.lilithBridge.handleCallbacks(\"lilith\\/get_app_info\", \"7\", "));
        // The reply must include the app's package name.
        assertTrue(reply, reply.contains("com.fendenia.ursasdk"));
        assertTrue(loaded.get(1).startsWith(REQUESTED));

        // unknown scheme, unknown method, no method: not handled, but the page hears of each
        for (String url : new String[]{"other/get_app_info", "lilith/nope?callback_id=8", "lilith"}) {
            loaded.clear();
            // Each of these returns false and loads only the onBridgeRequested notice, with no
            // reply.
            assertFalse(url, handler.shouldHandleJsBridgeUrl(BRIDGE + url));
            assertEquals(1, loaded.size());
            assertTrue(loaded.get(0).startsWith(REQUESTED));
        }
    }

    @Test
    public void startLetsTheWebViewClientTakeBridgeUrlsOnly() {
        WebView webView = new WebView(activity);
        LilithSDKWebApi.getInstance().start(activity, webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // For a bridge URL the client returns true and the page gets the onBridgeRequested notice;
        // for an ordinary https URL it returns false.
        assertTrue(client.shouldOverrideUrlLoading(webView, BRIDGE + "lilith/get_app_info?callback_id=1"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(REQUESTED));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
    }
}
