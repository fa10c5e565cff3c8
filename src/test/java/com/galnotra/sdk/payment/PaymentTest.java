/*
 * Exercises the SDK's payment paths under Robolectric: product-detail queries, native Google Play
 * purchases, the Google pay strategy's parameter checks, the cashier web page and its fall-back to
 * Google Play, store country and cashier config, reward goods handed over at login, and a MyCard
 * payment with no strategy. Each test first calls up to configure an environment and register an
 * observer whose pay and goods callbacks append to payResults and goods, while async API callbacks
 * append to results. The tests then poll these lists through await, which advances the main
 * looper's clock so delayed callbacks fire. setUp and tearDown reset BillingStandIn, and setUp
 * also clears BillingManager's static billing client, so no connection or owned purchase carries
 * over between tests.
 */
package com.galnotra.sdk.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.BillingStandInForTests;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.TestSDK;
import com.galnotra.sdk.abroad.service.PayAbroadProxy;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.cashier.CashierPayActivity;
import com.galnotra.sdk.base.strategy.pay.cashier.CashierResultReceiver;
import com.galnotra.sdk.base.strategy.pay.google.billing.BillingManager;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.payment.cashier.CashierOptionParams;
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig;
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference;
import com.galnotra.sdk.payment.iap.IapProductType;
import com.galnotra.sdk.payment.iap.IapServiceFactory;
import com.galnotra.sdk.webkit.LLWebView;
import com.galnotra.server.StandInServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String GEM60 = "com.fendenia.gem60";
    private static final String REWARD = "com.lilithgame.wrapper.t2.rew";
    /**
     * One string per onPayFinish, as "success code level message payType", so a whole callback is
     * compared with one assertEquals; a paid GEM60, for example, gives "true 0 990000
     * com.fendenia.gem60 TYPE_GOOGLE".
     */
    private final List<String> payResults = new ArrayList<>();
    private final List<String[]> goods = new ArrayList<>();
    /**
     * Async callbacks in arrival order; awaitResult(i) reads the i-th, so a test must wait for
     * each call's result before making the next call whose result it indexes.
     */
    private final List<CallResult<?, ?>> results = new ArrayList<>();
    private LilithSDK sdk;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        BillingStandIn.reset();
        billingClientField().set(null, null); // a new billing connection for each test
    }

    /** Nothing stays owned for later tests' logins to find. */
    @After
    public void tearDown() {
        BillingStandIn.reset();
    }

    /**
     * Must run before any SDK call in a test: upAndConfigure returns null when configuration
     * succeeds, and the set-up Robolectric activity serves as the host for every pay flow.
     */
    private void up(String envId) {
        assertNull(TestSDK.upAndConfigure(envId));
        sdk = LilithSDK.getInstance();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.addSDKObserver(new SDKObserver() {
            @Override
            public void onPayFinish(boolean success, int code, int level, String message, PayType payType) {
                payResults.add(success + " " + code + " " + level + " " + message + " " + payType);
            }

            @Override
            public void onGetConsumeGoods(String[] goodsList) {
                goods.add(goodsList);
            }
        });
    }

    /**
     * Reflection on BillingManager's private mBillingClient; passing null as the target to set and
     * get works only because the field is static.
     */
    private static Field billingClientField() throws Exception {
        Field field = BillingManager.class.getDeclaredField("mBillingClient");
        field.setAccessible(true);
        return field;
    }

    /** Waits with the main looper's clock going on: the pay flow tells failures 300 ms late. */
    private static void await(BooleanSupplier condition) {
        // Each poll advances the main looper 100 ms before checking, so a callback posted 300 ms
        // late shows up after about three polls; TestSDK.waitFor decides how long polling goes on.
        TestSDK.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The value of a success, or the code of an error. */
    private Object awaitResult(int index) {
        await(() -> results.size() > index);
        CallResult<?, ?> r = results.get(index);
        // A Success yields its value and any other result is cast to Error and yields its code, so
        // callers compare against either; the query for only unknown ids, for example, yields
        // ITEM_UNAVAILABLE.
        return r instanceof CallResult.Success ? ((CallResult.Success<?>) r).getValue() : ((CallResult.Error<?>) r).getCode();
    }

    @Test
    public void productDetailsOfKnownIdsElseErrors() throws Exception {
        up("global_test");
        // The list mixes a known and an unknown id; only GEM60's details come back, and Gson
        // serialises them so every field is checked at once.
        IapServiceFactory.getInstance().queryProductDetailsAsync(IapProductType.INAPP, Arrays.asList(GEM60, "no.such"), results::add);
        assertEquals("[{\"productId\":\"com.fendenia.gem60\",\"type\":\"inapp\",\"title\":\"60 Gems (Ursa)\","
                + "\"description\":\"A pouch of 60 gems\",\"price\":\"$0.99\",\"priceAmountMicros\":990000,"
                + "\"priceCurrencyCode\":\"USD\"}]", new Gson().toJson(awaitResult(0)));
        // With only unknown ids the query ends in an error rather than an empty list.
        IapServiceFactory.getInstance().queryProductDetailsAsync(IapProductType.INAPP, Arrays.asList("no.such"), results::add);
        assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, awaitResult(1));

        // Clearing the client forces a new connection, and that connection sees the billing
        // service now made unavailable.
        billingClientField().set(null, null);
        BillingStandIn.setServiceAvailableForTests(false);
        IapServiceFactory.getInstance().queryProductDetailsAsync(IapProductType.INAPP, Arrays.asList(GEM60), results::add);
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, awaitResult(2));
    }

    @Test
    public void nativePayIsCancelledUnpaidAndDeliveredWhenPaid() {
        up("global_test");
        User user = TestSDK.loginByGoogle();
        // The billing client is not yet set to pay, so this purchase ends unpaid with code 1,
        // level 0 and TYPE_NONE, and shows a cancellation toast.
        sdk.startPay(game, new LLHProductPayParams(GEM60, IapProductType.INAPP, "game-order-1", ""));
        await(() -> payResults.size() == 1);
        assertEquals("false 1 0 com.fendenia.gem60 TYPE_NONE", payResults.get(0));
        assertEquals("Payment cancelled.(10036114)", ShadowToast.getTextOfLatestToast());

        // After setPaid(true) the second order completes with level 990000, the priceAmountMicros
        // of $0.99, and TYPE_GOOGLE; the server holds exactly one confirmed order, game-order-2's.
        BillingStandInForTests.setPaid(true);
        sdk.startPay(game, new LLHProductPayParams(GEM60, IapProductType.INAPP, "game-order-2", ""));
        await(() -> payResults.size() == 2);
        assertEquals("true 0 990000 com.fendenia.gem60 TYPE_GOOGLE", payResults.get(1));
        List<Map<String, String>> orders = StandInServer.get().confirmedOrders(user.getAppUid());
        assertEquals(1, orders.size());
        assertEquals("game-order-2", orders.get(0).get("context"));
        assertEquals("990000", orders.get(0).get("total_fee"));
        // the paid order waits for the purchase report
        assertEquals("0.99", StandInServer.get().purchaseReports().orders(user.getAppUid()).get(0).get("amount"));
    }

    @Test
    public void googleStrategyNeedsItemIdTypeAndContext() {
        up("global_test");
        List<Integer> failures = new ArrayList<>();
        BasePayStrategy.PayListener listener = new BasePayStrategy.PayListener() {
            public void onSuccess(int errCode, Map<String, String> info, BasePayStrategy strategy) {
            }

            public void onFail(int errCode, Map<String, String> info, BasePayStrategy strategy) {
                failures.add(errCode);
            }
        };
        PaymentPluginManager plugins = PaymentPluginManager.Companion.getInstance();
        // Each map leaves out one of pay_item_id, pay_item_type and context, and the failures come
        // back in that order: no id gives 10036111, no type 10036113, no context 10036112.
        for (Map<String, String> info : Arrays.asList(Map.of("pay_item_type", "inapp", "context", "c"),
                Map.of("pay_item_id", GEM60, "context", "c"), Map.of("pay_item_id", GEM60, "pay_item_type", "inapp"))) {
            plugins.getPayStrategy(game, PayType.TYPE_GOOGLE, listener).setInitInfo(new HashMap<>(info)).pay();
        }
        await(() -> failures.size() == 3);
        assertEquals(Arrays.asList(10036111, 10036113, 10036112), failures);
        // MyCard has no strategy in this environment: getPayStrategy returns null and isPayValid
        // is false.
        assertNull(plugins.getPayStrategy(game, PayType.TYPE_MY_CARD, listener));
        assertFalse(plugins.isPayValid(PayType.TYPE_MY_CARD));
    }

    @Test
    public void cashierPageResultsAndItsDowngradesToGooglePay() {
        up("qc_global_test");
        TestSDK.loginByGoogle();
        CashierPayActivity page = openCashier();
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().startsWith(
                StandInServer.get().baseUrl() + "/cashier/page?product_id=com.fendenia.gem60&context=game-order-3"));
        // Five page messages give, in order, success, codes 10036114, 10036152 and 10036121, and
        // -1 for the unknown name payOdd.
        for (String name : new String[] {"paySuccess", "payCancel", "payProcessing", "payFailed", "payOdd"}) {
            post(page, "{\"method\":\"notifyPurchaseResult\",\"name\":\"" + name + "\"}");
        }
        await(() -> payResults.size() == 5);
        assertEquals(Arrays.asList("true 0 0 com.fendenia.gem60 TYPE_NONE", "false 10036114 0 com.fendenia.gem60 TYPE_NONE",
                "false 10036152 0 com.fendenia.gem60 TYPE_NONE", "false 10036121 0 com.fendenia.gem60 TYPE_NONE",
                "false -1 0 com.fendenia.gem60 TYPE_NONE"), payResults);

        // Back leaves the cashier open; only the openIAP message closes it, and that message hands
        // the same product to Google Play, which is unpaid here and so reports code 1.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        post(page, "{\"method\":\"openIAP\",\"params\":{}}");
        assertTrue(page.isFinishing());
        await(() -> payResults.size() == 6);
        assertEquals("false 1 0 com.fendenia.gem60 TYPE_NONE", payResults.get(5)); // Google pay: unpaid

        // A load error on a fresh cashier page also closes it and falls back to Google Play with
        // the same unpaid result.
        CashierPayActivity failing = openCashier();
        failing.onReceiveError(failing.getWebView(), -2, "host lookup", "");
        assertTrue(failing.isFinishing());
        await(() -> payResults.size() == 7);
        assertEquals("false 1 0 com.fendenia.gem60 TYPE_NONE", payResults.get(6));
    }

    /**
     * Starts a cashier-preferred pay for GEM60 with order game-order-3 and waits for the started
     * intent. It checks that the intent carries a CashierResultReceiver under resultReceiver, then
     * builds the CashierPayActivity from that intent, since Robolectric only records the start.
     */
    private CashierPayActivity openCashier() {
        LLHProductPayParams params = new LLHProductPayParams(GEM60, IapProductType.INAPP, "game-order-3", "");
        params.setCashierOptionParams(new CashierOptionParams(true, "page-1", 1, LLHStoreKitPaymentPreference.CASHIER, ""));
        sdk.startPay(game, params);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertTrue(intent.getParcelableExtra("resultReceiver") instanceof CashierResultReceiver);
        return Robolectric.buildActivity(CashierPayActivity.class, intent).setup().get();
    }

    private static void post(CashierPayActivity page, String message) {
        ((LLWebView.Bridge) shadowOf(page.getWebView()).getJavascriptInterface(LLWebView.JS_NAME)).postMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeCountryAndCashierConfig() {
        up("global_test");
        // The store country comes from the billing client and the cashier config from the server;
        // in global_test the cashier is disabled.
        BillingStandIn.setCountryCode("JP");
        IapServiceFactory.getInstance().getStoreCountryCode(results::add);
        assertEquals("JP", awaitResult(0));
        sdk.getCashierConfig(results::add);
        LLHStoreKitCashierConfig config = (LLHStoreKitCashierConfig) awaitResult(1);
        assertEquals(false, config.getCashierEnabled());
        assertEquals(StandInServer.get().baseUrl() + "/cashier/page", config.getCashierUrl());
    }

    @Test
    public void rewardGoodsReachTheGameAfterLoginAndAreConsumed() throws Exception {
        up("global_test");
        BillingStandInForTests.setPaid(true);
        // the reward pack has no pay server order: Play keeps it, unhandled, for the next login
        sdk.startPay(game, new LLHProductPayParams(REWARD, IapProductType.INAPP, "", ""));
        // The pay result arrives before any login.
        await(() -> payResults.size() == 1);
        // Logging in finds the owned reward and passes its id to onGetConsumeGoods.
        TestSDK.loginByGoogle();
        await(() -> goods.size() == 1);
        assertArrayEquals(new String[] {REWARD}, goods.get(0));

        sdk.consumeGoods(goods.get(0), new String[] {""});
        // The static client BillingManager uses is read back and polled until it owns no inapp
        // purchase, which shows the goods were consumed; owned starts at -1 so the loop cannot
        // pass before the first answer.
        BillingClient play = (BillingClient) billingClientField().get(null);
        int[] owned = {-1};
        await(() -> {
            play.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                    (r, purchases) -> owned[0] = purchases.size());
            return owned[0] == 0;
        });
    }

    @Test
    public void myCardPayWithoutItsStrategyBroadcastsFailure() {
        up("global_test");
        // With no MyCard strategy the proxy reports failure 10001001, with a null message and
        // TYPE_NONE.
        PayAbroadProxy.getInstance().myCardPay(game, 100, "Gems", "60 gems", "game-order-4");
        await(() -> payResults.size() == 1);
        assertEquals("false 10001001 0 null TYPE_NONE", payResults.get(0));
    }
}
