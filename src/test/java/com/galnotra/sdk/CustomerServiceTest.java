/*
 * Brings the SDK up against StandInServer with the global_test config, then checks the customer
 * service flow. The unread count for a psp id is fetched and handed to the listener on the main
 * thread. showCustomerServicePage starts SDKFullScreenWebActivity with a page URL that carries the
 * psp id, the region and the URL-encoded text, plus debug=1 in debug mode.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.galnotra.sdk.base.web.FullScreenWebActivity;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.server.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer service's unread count and page. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void unreadCountReachesListenerOnMainThread_pageOpensWithPspRegionAndText() throws Exception {
        // The test expects upAndConfigure with global_test to return null before it goes on.
        assertNull(TestSDK.upAndConfigure("global_test"));
        StandInServer.get().setCustomerServiceUnread("psp7", 3);
        LilithSDK sdk = LilithSDK.getInstance();
        // Single-element arrays let the listener lambda store its results, since a lambda can only
        // capture effectively final locals.
        Integer[] count = new Integer[1];
        boolean[] onMain = new boolean[1];
        sdk.setUpCustomerService("psp7", "us", n -> {
            count[0] = n;
            onMain[0] = Looper.myLooper() == Looper.getMainLooper();
        });
        // waitFor polls until the listener has run, as the count does not arrive within the
        // setUpCustomerService call.
        TestSDK.waitFor(() -> count[0] != null);
        assertEquals(3, (int) count[0]);
        assertTrue(onMain[0]);

        // A started host activity is where the page's activity start is recorded; startedUrl reads
        // the intent from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String page = StandInServer.get().baseUrl() + "/cs/page?psp_id=psp7&region=us&text=";
        sdk.setCustomerServiceDebug(false);
        sdk.showCustomerServicePage("champion42");
        assertEquals(page + "champion42", startedUrl(host));
        sdk.setCustomerServiceDebug(true);
        sdk.showCustomerServicePage("{\"source\":2}");
        // The text is URL-encoded ({ to %7B, quote to %22, : to %3A, } to %7D), and debug=1
        // follows it once debug mode is on.
        assertEquals(page + "%7B%22source%22%3A2%7D&debug=1", startedUrl(host));
    }

    private static String startedUrl(Activity host) {
        // Idles the main looper so a start posted there happens, then takes the next started
        // intent, checks its target class and reads the URL from its WebViewParams extra.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SDKFullScreenWebActivity.class.getName(), intent.getComponent().getClassName());
        return ((WebViewParams) intent.getSerializableExtra(FullScreenWebActivity.EXTRA_PARAMS)).getUrl();
    }
}
