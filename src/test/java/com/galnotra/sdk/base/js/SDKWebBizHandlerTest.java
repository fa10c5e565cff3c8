/*
 * Drives the JavaScript bridge of a full-screen web page from end to end. setUp starts the SDK,
 * logs in with Google, opens the page from a plain host activity and keeps the shadow of the
 * page's web view. Each test posts messages through the bridge object the page registered under
 * LLWebView.JS_NAME, then reads the reply from the last script the page evaluated. The first test
 * checks that page calls reach the SDK's handler: opening pages, reports, info queries and game
 * commands. The second checks that user and common info go only to pages whose URL passes the
 * config's check.
 */
package com.galnotra.sdk.base.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.web.FullScreenWebActivity;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.webkit.LLWebView;
import com.galnotra.server.Report;
import com.galnotra.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKWebBizHandlerTest {
    private User user;
    private SDKFullScreenWebActivity page;
    private ShadowWebView web;
    /**
     * Counts bridge calls within a test so that each call gets its own callback id.
     */
    private int calls;

    @Before
    public void setUp() {
        TestSDK sdk = TestSDK.up();
        user = TestSDK.loginByGoogle();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.startFullScreenBrowserActivity(host, "https://h5.example.com/event", 1);
        page = Robolectric.buildActivity(SDKFullScreenWebActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        web = shadowOf(page.getWebView());
    }

    /** Posts a bridge call as the page's script does; returns the reply the page's callback gets. */
    private JSONObject call(String method, String params) throws Exception {
        // A fresh id per call (c1, c2, ...) lets the wait below match this call's reply and not
        // one left over from an earlier call.
        String id = "c" + ++calls;
        ((LLWebView.Bridge) web.getJavascriptInterface(LLWebView.JS_NAME)).postMessage(
                "{\"method\":\"" + method + "\",\"params\":" + params + ",\"callback_id\":\"" + id + "\"}");
        String head = "onLLWebViewBridgeCallback(\"" + id + "\", ";
        // The reply script is evaluated asynchronously, so the test polls. String.valueOf turns a
        // script not yet set into the text null instead of throwing.
        TestSDK.waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains(head));
        String js = web.getLastEvaluatedJavascript();
        // The reply ends with the JSON argument and a closing parenthesis, so cutting from just
        // after head to one before the end leaves only the JSON. In
        // window.onLLWebViewBridgeCallback && window.onLLWebViewBridgeCallback("c1", {...}),
        // indexOf skips the first name, which is followed by &&, and lands on the call itself.
        return new JSONObject(js.substring(js.indexOf(head) + head.length(), js.length() - 1));
    }

    private JSONObject bizInfo(String func) throws Exception {
        return call("getBizInfo", "{\"func\":\"" + func + "\"}");
    }

    @Test
    public void pageCallsReachTheSdkHandler() throws Exception {
        call("openWebView", "{\"url\":\"https://h5.example.com/next\",\"isHideHeader\":true,\"isHideCloseBtn\":true,"
                + "\"title\":\"Next\"}");
        // The hide flags turn the header and close button off in the params. The orientation is
        // portrait even though the call names none.
        Intent next = shadowOf(page).getNextStartedActivity();
        WebViewParams params = (WebViewParams) next.getSerializableExtra(FullScreenWebActivity.EXTRA_PARAMS);
        assertFalse(params.isShowHeader());
        assertFalse(params.getShowCloseBtn());
        assertEquals("Next", params.getTitle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, params.getOrientation());

        // custom_content is JSON text inside a string, and the report must carry it unchanged.
        call("report", "{\"event_name\":\"web_open\",\"custom_content\":\"{\\\"from\\\":\\\"event\\\"}\"}");
        // Reports reach the server asynchronously, so the test waits for one whose log_type is the
        // event name.
        TestSDK.waitFor(() -> StandInServer.get().reports().stream().anyMatch(r -> "web_open".equals(r.params.get("log_type"))));
        Report report = StandInServer.get().reports().stream()
                .filter(r -> "web_open".equals(r.params.get("log_type"))).findAny().get();
        assertEquals("{\"from\":\"event\"}", report.params.get("custom_content"));

        JSONObject userInfo = bizInfo("getUserInfo").getJSONObject("data");
        assertEquals(String.valueOf(user.getAppUid()), userInfo.getString("appUid"));
        JSONObject system = bizInfo("getSystemInfo").getJSONObject("data");
        assertEquals("2001", system.getString("gameId"));
        assertEquals("portrait", system.getString("deviceOrientation"));
        JSONObject common = bizInfo("getCommonInfo").getJSONObject("data");
        assertEquals("1001", common.getString("app_id"));
        assertEquals(StandInServer.get().baseUrl(), new JSONArray(common.getString("park_svr")).getString(0));
        assertEquals("1001", bizInfo("getSLSTrackingParams").getJSONObject("data").getString("app_id"));
        // A func the handler does not know answers with code -1.
        assertEquals(-1, bizInfo("getNothing").getInt("code"));

        List<String> game = new ArrayList<>();
        // Each command's content reaches the registered listener in the order the page sends it,
        // and close_page true also finishes the page.
        LLHJSCommunicationManager.INSTANCE.registerJSCommunication(game::add);
        call("sendCommandsToGame", "{\"content\":\"open_shop\"}");
        assertFalse(page.isFinishing());
        call("sendCommandsToGame", "{\"content\":\"done\",\"close_page\":true}");
        assertEquals(List.of("open_shop", "done"), game);
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyThePagesOfTheConfigsUrlListGetTheUserAndCommonInfo() throws Exception {
        // This second handler on the same page reads the same config as the page's own handler,
        // which bizInfo reaches.
        SDKWebBizHandler handler = new SDKWebBizHandler(page);
        assertTrue(handler.checkUrlValid("https://h5.example.com/a"));
        // A host that merely contains the text example.com, and is not the listed h5.example.com,
        // fails. So does a string that is not a URL.
        assertFalse(handler.checkUrlValid("https://example.com.other.test/a"));
        assertFalse(handler.checkUrlValid("no url"));

        // Moves the page off the listed host, so the page's handler refuses user and common info
        // with -1.
        page.getWebView().loadUrl("https://other.test/a");
        assertEquals(-1, bizInfo("getUserInfo").getInt("code"));
        assertEquals(-1, bizInfo("getCommonInfo").getInt("code"));

        // After an empty config is read, the check accepts other.test, and common info answers
        // with code 0 on that page.
        SDKConfig.INSTANCE.getConfigParams().readParkwayConfig(new JSONObject());
        assertTrue(handler.checkUrlValid("https://other.test/a"));
        assertEquals(0, bizInfo("getCommonInfo").getInt("code"));
    }
}
