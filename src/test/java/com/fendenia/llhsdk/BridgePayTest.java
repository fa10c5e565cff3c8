/*
 * Checks the bridge's payment calls end to end: product queries and store country against
 * BillingStandIn, native Google pay unpaid and then paid, the cashier web page and its hand-off to
 * Google pay, and rewards bought without an order. setUp clears the billing state and
 * BillingManager's static client before each launch. Every result is read, in arrival order, from
 * the messages Unity got, through toGame.
 */
package com.fendenia.llhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.BillingStandInForTests;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fendenia.UrsaApp;
import com.fendenia.ursasdk.UrsaUnityPlayerActivity;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.base.strategy.pay.cashier.CashierPayActivity;
import com.galnotra.sdk.base.strategy.pay.google.billing.BillingManager;
import com.galnotra.sdk.webkit.LLWebView;
import com.galnotra.server.StandInServer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Payment as the game calls it: products, native and cashier pay, store country, the cashier switch, rewards. */
@RunWith(RobolectricTestRunner.class)
public class BridgePayTest {
    private static final String GEM60 = "com.fendenia.gem60";
    private static final String REWARD = "com.lilithgame.wrapper.t2.rew";
    private UrsaUnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        BillingStandIn.reset();
        // The field is static, hence the null receiver; without this, a client left by an earlier
        // test would remain in place.
        billingClient().set(null, null); // a new Play connection in each test's process
        game = UrsaApp.launch();
    }

    @After
    public void tearDown() {
        // Reset again afterwards, so the paid flag, country and purchases set here do not carry
        // into other test classes.
        BillingStandIn.reset();
    }

    private static Field billingClient() throws Exception {
        Field field = BillingManager.class.getDeclaredField("mBillingClient");
        field.setAccessible(true);
        return field;
    }

    /** The n-th (from 1) message of the method, waited for with the clock going on (pay failures come late). */
    static String toGame(String method, int n) {
        // Filled inside the wait, so on return got holds every message of the method seen on the
        // last poll, oldest first; n = 2 returns the second.
        List<String> got = new ArrayList<>();
        TestSDK.waitFor(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so delayed callbacks such as
            // pay failures get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Cleared on each poll, because the list is rebuilt from the whole Unity log.
            got.clear();
            String prefix = "SDKEventListener." + method + "(";
            // Strips the prefix and the closing parenthesis: SDKEventListener.OnPayFail(1) gives
            // 1.
            for (String m : UrsaApp.unity()) if (m.startsWith(prefix)) got.add(m.substring(prefix.length(), m.length() - 1));
            return got.size() >= n;
        });
        return got.get(n - 1);
    }

    /** Logs in; the app's observer then fetches the cashier config into isCashierOpen. */
    static long login(boolean cashierOpen) {
        // Set to the opposite value first, so the wait below passes only once the fetched config
        // has written the expected value, not on a value left over.
        LLHSDKBridge.isCashierOpen = !cashierOpen;
        long uid = TestSDK.loginByGoogle().getAppUid();
        TestSDK.waitFor(() -> LLHSDKBridge.isCashierOpen() == cashierOpen);
        assertEquals("1", UrsaApp.lastToGame("OnLoginFinish"));
        return uid;
    }

    @Test
    public void productsAndStoreCountry() {
        LLHSDKBridge.queryPayProduct(new String[] {GEM60});
        // Product details are forwarded as a JSON array; priceAmountMicros 990000 is $0.99 in
        // millionths.
        assertEquals("[{\"productId\":\"com.fendenia.gem60\",\"type\":\"inapp\",\"title\":\"60 Gems (Ursa)\","
                + "\"description\":\"A pouch of 60 gems\",\"price\":\"$0.99\",\"priceAmountMicros\":990000,"
                + "\"priceCurrencyCode\":\"USD\"}]", toGame("OnQueriedPayProduct", 1));
        LLHSDKBridge.queryPayProduct(new String[] {"no.such"});
        // An unknown id gives an error string rather than an empty array.
        assertEquals("error-4-no product details", toGame("OnQueriedPayProduct", 2));

        BillingStandIn.setCountryCode("JP");
        LLHSDKBridge.getStoreCountryCode();
        assertEquals("JP", toGame("OnGetStoreCountryCode", 1));
    }

    @Test
    public void nativePayFailsUnpaidAndSucceedsPaid() {
        long uid = login(false);
        // A false third argument means native pay; BillingStandIn leaves the flow unpaid until
        // setPaid, so it fails.
        LLHSDKBridge.payGlobal(GEM60, "game-order-1", false, "", 0, 0, "");
        assertEquals("1", toGame("OnPayFail", 1));
        LLHSDKBridge.payGlobal("no.such", "game-order-0", false, "", 0, 0, "");
        assertEquals("4", toGame("OnPayFail", 2)); // not in the store: ITEM_UNAVAILABLE
        BillingStandInForTests.setPaid(true);
        LLHSDKBridge.payGlobal(GEM60, "game-order-2", false, "", 0, 0, "");
        // A native success carries the price micros, then the product id.
        assertEquals("990000-com.fendenia.gem60", toGame("OnPaySucceed", 1));
        // Entry 0 is game-order-2, so neither failed attempt left a confirmed order for this uid.
        assertEquals("game-order-2", StandInServer.get().confirmedOrders(uid).get(0).get("context"));
    }

    @Test
    public void cashierPageResultAndItsDowngradeToGooglePay() {
        StandInServer.get().setConfigValue("global_test", "cashier_enabled", true); // the operators turn it on
        login(true);

        CashierPayActivity page = cashierPage("game-order-3");
        // startsWith lets the URL carry further query parameters after product, game order, page
        // id, page type and preference.
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().startsWith(StandInServer.get().baseUrl()
                + "/cashier/page?product_id=com.fendenia.gem60&context=game-order-3&page_id=page-1&page_type=1&preference=CASHIER"));
        // The test plays the page's side by posting messages to the WebView's JavaScript
        // interface.
        LLWebView.Bridge bridge = (LLWebView.Bridge) shadowOf(page.getWebView()).getJavascriptInterface(LLWebView.JS_NAME);
        bridge.postMessage("{\"method\":\"notifyPurchaseResult\",\"name\":\"paySuccess\"}");
        // The cashier's success carries 0 where native pay carried 990000.
        assertEquals("0-com.fendenia.gem60", toGame("OnPaySucceed", 1));
        bridge.postMessage("{\"method\":\"sendCommandsToGame\",\"params\":{\"close_page\":true}}"); // the page's close after a result
        // The close is posted to the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        page = cashierPage("game-order-4");
        ((LLWebView.Bridge) shadowOf(page.getWebView()).getJavascriptInterface(LLWebView.JS_NAME)).postMessage("{\"method\":\"openIAP\",\"params\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals("1", toGame("OnPayFail", 1)); // Google pay: unpaid
    }

    private CashierPayActivity cashierPage(String gameOrder) {
        // A true third argument asks for the cashier; its activity starts asynchronously, so the
        // test peeks until it appears before getNextStartedActivity consumes it.
        LLHSDKBridge.payGlobal(GEM60, gameOrder, true, "page-1", 1, 1, "");
        TestSDK.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(CashierPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void rewardsBoughtOutsideTheGameAreOfferedAndConsumedForTheirAccount() throws Exception {
        BillingStandInForTests.setPaid(true);
        // no pay server order: Play keeps the purchase, unhandled, for the next login
        LLHSDKBridge.payGlobal(REWARD, "", false, "", 0, 0, "");
        // Awaited only so that the purchase exists before login; its code is not checked.
        toGame("OnPayFail", 1);
        String uid = String.valueOf(login(false));
        // The login finds the unhandled purchase and tells the game with an empty message; the
        // pending list names its sku.
        assertEquals("", toGame("OnGoogleRewardsAvailable", 1));
        assertEquals("[\"" + REWARD + "\"]", LLHSDKBridge.getPendingGoogleRewards());

        String[] skus = {REWARD};
        // Each false call leaves the reward pending: a wrong uid (a 0 appended), an unknown sku,
        // and a second array shorter than the skus.
        assertFalse(LLHSDKBridge.consumeGoogleRewards(skus, new String[] {""}, uid + "0"));
        assertFalse(LLHSDKBridge.consumeGoogleRewards(new String[] {"no.such"}, new String[] {""}, uid));
        assertFalse(LLHSDKBridge.consumeGoogleRewards(skus, new String[0], uid));
        // Only the matching sku, one entry per sku and the logged-in uid consume it, emptying the
        // pending list.
        assertTrue(LLHSDKBridge.consumeGoogleRewards(skus, new String[] {""}, uid));
        assertEquals("[]", LLHSDKBridge.getPendingGoogleRewards());
        // The field is static, so get takes null.
        BillingClient play = (BillingClient) billingClient().get(null);
        int[] owned = {-1};
        // Consumption reaches Play asynchronously, so each poll queries inapp purchases again;
        // owned starts at -1 so no poll can pass before a callback has run.
        TestSDK.waitFor(() -> { // Play consumes it
            play.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (r, p) -> owned[0] = p.size());
            return owned[0] == 0;
        });
    }
}
