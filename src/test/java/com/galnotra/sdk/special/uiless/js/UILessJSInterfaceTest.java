/*
 * Checks that the web bridge's switch_or_link call opens the profile from the page's activity, and
 * that switch results come back to the page as javascript. A ProfileSDK subclass records the
 * activity instead of opening a screen. The test swaps it in as the SDK instance, drives the
 * handler with a jsbridge URL, sends switch notifications and decodes the javascript the handler
 * loads. Once the page's activity is destroyed, further switches must load nothing.
 */
package com.galnotra.sdk.special.uiless.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UILessJSInterfaceTest {

    /** The SDK with the profile (switch or link) screen replaced by a record of its opening. */
    public static class ProfileSDK extends TestSDK {
        /**
         * Set by switchOrLinkAccount; null until the bridge call arrives.
         */
        Activity profileOpenedFrom;

        @Override
        public void switchOrLinkAccount(Activity activity) {
            profileOpenedFrom = activity;
        }
    }

    @Test
    public void switchOrLinkOpensTheProfileAndSwitchResultsReachThePage() throws Exception {
        TestSDK.up();
        // Clearing the private static sInstance lets getInstance(ProfileSDK.class) return a
        // ProfileSDK, which the cast needs, instead of the instance TestSDK.up made.
        Field instance = LilithSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        ProfileSDK sdk = (ProfileSDK) LilithSDK.getInstance(ProfileSDK.class);
        sdk.init(app);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = page.get();
        List<String> loaded = new ArrayList<>();
        // Every javascript string the handler loads into the page is collected in loaded.
        LilithSDKWebApi.LilithSDKWebHandler handler = LilithSDKWebApi.getInstance().createHandler(activity, loaded::add);

        // The URL's params decode to an empty JSON object; the handler claims the URL and calls
        // switchOrLinkAccount with the page's activity.
        assertTrue(handler.shouldHandleJsBridgeUrl("jsbridge://com.galnotra.sdk/lilith/switch_or_link?params=%7B%7D&callback_id=1"));
        assertSame(activity, sdk.profileOpenedFrom);

        CommSendBroadcast.getInstance().notifySwitchAccountSuccess(app); // nobody logged in: a failed switch
        User user = TestSDK.loginByGoogle();
        CommSendBroadcast.getInstance().notifySwitchAccountSuccess(app);
        shadowOf(Looper.getMainLooper()).idle();

        String receivers = "javascript:window.lilithBridge.handleReceivers(\"switch\", ";
        List<JSONObject> events = new ArrayList<>();
        for (String js : loaded) {
            if (js.startsWith(receivers)) {
                // The event is the javascript string argument between the prefix and the closing
                // parenthesis; wrapping it in a JSON array unquotes it into the JSON object's
                // text.
                String quoted = js.substring(receivers.length(), js.length() - 1);
                events.add(new JSONObject(new JSONArray("[" + quoted + "]").getString(0)));
            }
        }
        assertEquals(2, events.size());
        // The first switch, made with no user, carries error 10021012; the second carries the uid
        // and the Google login's loginTypeValue of 7.
        assertEquals(10021012, events.get(0).getJSONObject("error").getInt("code"));
        assertEquals(String.valueOf(user.getAppUid()), events.get(1).getString("appUid"));
        assertEquals(7, events.get(1).getJSONObject("loginType").getInt("loginTypeValue"));

        int heard = loaded.size(); // the page's activity is gone: its bridge hears no more switches
        page.pause().stop().destroy();
        CommSendBroadcast.getInstance().notifySwitchAccountSuccess(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, loaded.size());
    }
}
