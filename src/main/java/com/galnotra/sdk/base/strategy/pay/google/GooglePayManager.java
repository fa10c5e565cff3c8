/*
 * Runs two purchase paths between Play Billing and the pay server. In the game path,
 * querySkuDetailAsync gets product details, getLilithOrderId gets an order id (326) and launches
 * the purchase, and sendDoPayPurchases confirms it (327) and consumes it when the server reports
 * it delivered. The recovery path starts on each successful login reply: refreshUnHandledPurchase
 * lists what Play still holds and asks the server about it (328), and confirmUnHandled confirms it
 * (327), consumes delivered orders and broadcasts goods awaiting the game, which consumeGoods
 * later settles (329). Every pay-server request gets the current user through withUser.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.BillingManager;
import com.galnotra.sdk.base.strategy.pay.google.billing.SimpleBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.BaseTask;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayHandler;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.GoogleRequestUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.base.strategy.pay.google.vo.PurchaseVo;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google pay over Play Billing (BillingManager) and the pay server (GooglePayHandler): product
 * details, the server's order id (326), the purchase, its confirmation (327) and consumption.
 * After each login the purchases Play still holds unhandled go, by what the server knows of them
 * (328), to confirmation; those of an order are then consumed, and the goods the server says wait
 * for the user (bought outside the game) reach SDKObserver.onGetConsumeGoods (broadcast type
 * {@link #BROADCAST_TYPE_CONSUME_GOODS}) until the game consumes them (consumeGoods, 329).
 */
public class GooglePayManager {
    /**
     * Tag for this class's report points and debug logs.
     */
    private static final String TAG = "GooglePayManager";
    /** The result broadcast type of the goods waiting to be consumed (extra "goods": their skus). */
    public static final int BROADCAST_TYPE_CONSUME_GOODS = 50;
    /**
     * Key into Constants.HttpsConstants.CMD_FILE_MAP for the path that consumeGoods posts to.
     */
    public static final int CMD_CONSUME_GOODS = 329;

    /**
     * Talks to Play. consume and queryStoreCountryCode wrap their work in a BaseTask run through
     * startServiceConnection, while the other calls hand their requests to it directly.
     */
    private final BillingManager mBillingManager;
    /**
     * Sends the pay-server commands: order id, confirmation and purchase type lookups.
     */
    private final GooglePayHandler mPayHandler = HandlerFactory.get(GooglePayHandler.class);

    public GooglePayManager(SDKContext sdkContext) {
        mBillingManager = new BillingManager(sdkContext);
        // Registered at priority 100 and never removed here, so it hears messages after observers
        // with lower numbers.
        Observables.getInternal().addObserver(new BaseObserver() {
            @Override
            public void onUpdate(int msgId, Object[] args) {
                // Only a login reply whose first arg is TRUE starts the refresh, so held purchases
                // are retried after each successful login. Null args start nothing.
                if (msgId == LoginHandler.CMD_LOGIN && args != null && Boolean.TRUE.equals(args[0])) {
                    refreshUnHandledPurchase();
                }
            }
        }, 100);
    }

    /**
     * The details of the order's product; the listener hears onPurchaseQueryProductDetailSuccess,
     * or onQueryProductDetailFailure: ITEM_UNAVAILABLE when Play knows no such product.
     */
    public void querySkuDetailAsync(GoogleOrder order, BaseBillingUpdateListener listener) {
        // A single-entry map keyed by product id, so the billing query covers just this order.
        Map<String, GoogleOrder> items = new HashMap<>();
        items.put(order.getProductId(), order);
        mBillingManager.querySkuDetailAsync(order.getProductType(), BillingManager.FROM_DO_PAY, items, null, new SimpleBillingUpdateListener() {
            @Override
            public void onPurchaseQueryProductDetailSuccess(GoogleOrder googleOrder, List<ProductDetails> detailsList) {
                listener.onPurchaseQueryProductDetailSuccess(googleOrder, detailsList);
            }

            // Only an OK code is turned into ITEM_UNAVAILABLE; any other code reaches the listener
            // as Play gave it.
            @Override
            public void onQueryProductDetailFailure(int errorCode, String message) {
                // Play answers OK with no products for an id it does not know
                listener.onQueryProductDetailFailure(errorCode == BillingClient.BillingResponseCode.OK
                        ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : errorCode, message);
            }
        });
    }

    /** The details of products of one type; the listener hears onQueryProductsDetailSuccess. */
    public void queryItems(String productType, List<String> productIds, BaseBillingUpdateListener listener) {
        ReportPointHelper.reportQueryItems(TAG, productType, productIds.toArray(new String[0]));
        // One order per product id, each with only its id and type set. Because the map is keyed
        // by id, a repeated id collapses into one entry.
        Map<String, GoogleOrder> items = new HashMap<>();
        for (String productId : productIds) {
            GoogleOrder order = new GoogleOrder();
            order.setProductId(productId);
            order.setProductType(productType);
            items.put(productId, order);
        }
        mBillingManager.querySkuDetailAsync(productType, BillingManager.FROM_QUERY_ITEM, items, null, listener);
    }

    /** The store's country (Play's billing config): "" when Play gives none, an error without a connection. */
    public void queryStoreCountryCode(ResultCallback<String, String> callback) {
        // One listener serves as the failure path of both the task and the connection. It reports
        // the error code with the fixed message "billing unavailable" and an empty value, and
        // ignores Play's message.
        BaseBillingUpdateListener onFail = new SimpleBillingUpdateListener() {
            @Override
            public void onQueryProductDetailFailure(int errorCode, String message) {
                callback.onComplete(new CallResult.Error<>(errorCode, "billing unavailable", ""));
            }
        };
        mBillingManager.startServiceConnection(new BaseTask(null, onFail) {
            @Override
            public void run() {
                mBillingManager.queryBillingConfig(callback);
            }
        }, onFail);
    }

    /** Asks the pay server for the order's id, then launches the purchase; else onQueryProductIdFailure. */
    public void getLilithOrderId(Activity activity, int from, GoogleOrder order, List<ProductDetails> details,
                                 BaseBillingUpdateListener listener) {
        // Common order-id params with the test flag, plus the user's uid and token. Without a
        // current user, the params go without these credentials.
        Map<String, String> params = withUser(GoogleRequestUtils.getGetLilithOrderIdCommonParams(order, isTest()));
        mPayHandler.getProductOrderId(params, (success, errCode, data, result, extra) -> {
            // A null data or a missing order_id leaves an empty id, which counts as failure even
            // when success is true.
            String orderId = data == null ? "" : data.optString("order_id");
            // Reported for every reply, success or not, under command 326 with the caller's from
            // value.
            ReportPointHelper.reportPayRequest(TAG, order.getProductType(), success, 326, from, 2, String.valueOf(result));
            if (success && !TextUtils.isEmpty(orderId)) {
                order.setLilithOrderId(orderId);
                launchPurchaseFlow(activity, order, details, listener);
            } else {
                // A null result gives an empty message; errCode passes through unchanged.
                listener.onQueryProductIdFailure(errCode, result == null ? "" : result.optString("msg"));
            }
        });
    }

    /**
     * getLilithOrderId calls this only after setting the order id. A direct call launches the
     * purchase with whatever id the order holds.
     */
    public void launchPurchaseFlow(Activity activity, GoogleOrder order, List<ProductDetails> details,
                                   BaseBillingUpdateListener listener) {
        mBillingManager.startPayBill(activity, order, details, listener);
    }

    /**
     * Has the pay server confirm the order's purchases; a delivered one (status 0) is consumed (or,
     * a subscription, acknowledged). The listener hears onPurchasesConfirmSuccess, or
     * onQueryProductIdFailure with the server's error.
     */
    public void sendDoPayPurchases(List<Purchase> purchases, GoogleOrder order, BaseBillingUpdateListener listener,
                                   int type) {
        Map<String, String> params = withUser(GoogleRequestUtils.getSendPayPurchaseParams(purchases, order, isTest()));
        mPayHandler.confirmOrder(params, (success, errCode, data, result, extra) -> {
            List<PurchaseVo.PurchaseOrder> replies = PurchaseVo.parse(data).getOrders();
            // An empty reply list counts as failure even when success is true, and is reported as
            // a failed acknowledgement.
            if (!success || replies.isEmpty()) {
                ReportPointHelper.reportPurchaseFailedPoint(ReportPointHelper.TAG_ACK_ORDER_FAILED, errCode, String.valueOf(result));
                listener.onQueryProductIdFailure(errCode, result == null ? "" : result.optString("msg"));
                return;
            }
            // Only the first reply updates the order; any further replies are ignored.
            GoogleRequestUtils.updateBuyOrdersStatus(replies.get(0), order);
            List<GoogleOrder> orders = Collections.singletonList(order);
            ReportPointHelper.reportPurchasePoint(ReportPointHelper.TAG_ACKED_ORDERS, orders);
            // Only status 0 consumes. Other statuses still reach onPurchasesConfirmSuccess
            // unconsumed, with type passed back unchanged. Play's consumption completes later
            // through consumeAsync, so the listener may hear before it finishes.
            if (order.getLilithOrderStatus() == 0) {
                consume(orders);
            }
            listener.onPurchasesConfirmSuccess(orders, type);
        });
    }

    /** Hands the purchases Play holds unhandled to the pay server (see the class comment). */
    public void refreshUnHandledPurchase() {
        // The listener gets the unfinished purchases and their orders, and each order is filled
        // from the purchases before the 328 request.
        mBillingManager.queryAllUnFinishedPurchases(new SimpleBillingUpdateListener() {
            @Override
            public void onQueryAgainProductSuccess(String skuType, List<GoogleOrder> orders, List<Purchase> purchases) {
                for (GoogleOrder order : orders) {
                    GooglePayUtils.updatePayGoogleOrder(purchases, order);
                }
                ReportPointHelper.reportPurchasePoint(ReportPointHelper.TAG_NEED_ACK_ORDERS, orders);
                Map<String, String> params = withUser(GoogleRequestUtils.getGetLilithPurchaseTypeCommonParams(orders, isTest()));
                // On failure, only a report is made. Nothing is consumed, so the purchases stay
                // with Play and the next successful login tries again.
                mPayHandler.getProductType(params, (success, errCode, data, result, extra) -> {
                    if (success) {
                        // Server replies are merged into the same order objects, which
                        // confirmUnHandled then sends for confirmation.
                        GoogleRequestUtils.updateGoogleOrders(PurchaseVo.parse(data).getOrders(), orders, 328);
                        confirmUnHandled(orders);
                    } else {
                        ReportPointHelper.reportPurchaseFailedPoint(ReportPointHelper.TAG_ACK_ORDER_FAILED, errCode, "328 " + result);
                    }
                });
            }
        });
    }

    private void confirmUnHandled(List<GoogleOrder> orders) {
        Map<String, String> params = withUser(GoogleRequestUtils.getSendPurchaseConfirmParams(orders, isTest()));
        mPayHandler.confirmOrder(params, (success, errCode, data, result, extra) -> {
            // A failed confirmation only reports: no order is consumed and no goods are broadcast.
            if (!success) {
                ReportPointHelper.reportPurchaseFailedPoint(ReportPointHelper.TAG_ACK_ORDER_FAILED, errCode, "327 " + result);
                return;
            }
            PurchaseVo reply = PurchaseVo.parse(data);
            // Applies the 327 replies to the orders before the delivered filter reads their status
            // and order id.
            GoogleRequestUtils.updateGoogleOrders(reply.getOrders(), orders, 327);
            ReportPointHelper.reportPurchasePoint(ReportPointHelper.TAG_ACKED_ORDERS, orders);
            List<GoogleOrder> delivered = new ArrayList<>();
            // An order with status 0 and order id X is consumed. An order with status 0 and an
            // empty id, or with any other status, is left with Play.
            for (GoogleOrder order : orders) {
                // goods without an order stay with Play until the game consumes them
                if (order.getLilithOrderStatus() == 0 && !TextUtils.isEmpty(order.getLilithOrderId())) {
                    delivered.add(order);
                }
            }
            // An empty list returns at once inside consume, so no billing connection opens.
            consume(delivered);
            // Goods are broadcast even when nothing was consumed. setPackage limits delivery to
            // this app's own package.
            if (!reply.getGoods().isEmpty()) {
                Application app = LilithSDK.getInstance().getApplication();
                app.sendBroadcast(new Intent(Constants.BroadcastConstants.getRequiredAction(app))
                        .setPackage(app.getPackageName()).putExtra("type", BROADCAST_TYPE_CONSUME_GOODS)
                        .putExtra("goods", reply.getGoods().toArray(new String[0])));
            }
        });
    }

    /** Tells the pay server the game took these waiting goods (tokens: the game's, may be empty); their purchases are consumed. */
    public void consumeGoods(String[] skus, String[] tokens) {
        // The PAY preset data is copied into a new map, so adding the user does not change the
        // preset.
        Map<String, String> params = withUser(new HashMap<>(PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.PAY)));
        // Both arrays go as JSON strings; an empty tokens array gives "[]".
        params.put("skus", new JSONArray(Arrays.asList(skus)).toString());
        params.put("tokens", new JSONArray(Arrays.asList(tokens)).toString());
        HttpsEngine.getInstance().postHttpsRequestAsync(Constants.HttpsConstants.CMD_FILE_MAP.get(CMD_CONSUME_GOODS),
                params, null, (success, errCode, data, result, extra) -> {
                    // purchase_tokens in the reply names the purchases to consume. A null data
                    // gives null, and so nothing to consume.
                    JSONArray purchaseTokens = data == null ? null : data.optJSONArray("purchase_tokens");
                    LLog.d(TAG, "consume goods " + Arrays.toString(skus) + " -> " + errCode + " " + purchaseTokens);
                    List<GoogleOrder> orders = new ArrayList<>();
                    // The loop runs only on success with a token array, so any failure leaves the
                    // list empty and consume returns at once. Each token becomes an inapp order:
                    // two tokens give two orders.
                    for (int i = 0; success && purchaseTokens != null && i < purchaseTokens.length(); i++) {
                        GoogleOrder order = new GoogleOrder();
                        order.setProductType("inapp");
                        order.setPurchaseToken(purchaseTokens.optString(i));
                        orders.add(order);
                    }
                    consume(orders);
                });
    }

    /** Consumes the orders' one-time purchases and acknowledges their subscriptions. */
    private void consume(List<GoogleOrder> orders) {
        // Skips the billing connection when there is nothing to settle.
        if (orders.isEmpty()) {
            return;
        }
        // Passes no failure listener to either the task or the connection.
        mBillingManager.startServiceConnection(new BaseTask(null, null) {
            @Override
            public void run() {
                for (GoogleOrder order : orders) {
                    String token = order.getPurchaseToken();
                    // Product type value 2 takes acknowledgePurchase; any other value takes
                    // consumeAsync. Both only log the response code.
                    if (order.getProductTypeValue() == 2) {
                        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                                result -> LLog.d(TAG, "acknowledge " + token + " -> " + result.getResponseCode()));
                    } else {
                        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                                (result, t) -> LLog.d(TAG, "consume " + t + " -> " + result.getResponseCode()));
                    }
                }
            }
        }, null);
    }

    /**
     * Sent as the test flag in the request params: "1" when SDKConfig is in debug, "0" otherwise.
     */
    private static String isTest() {
        return SDKConfig.INSTANCE.isDebug() ? "1" : "0";
    }

    /** Adds the current user (app_uid, app_token) the pay server bills. */
    private static Map<String, String> withUser(Map<String, String> params) {
        // Without a current user, the map comes back unchanged, so the request goes without
        // app_uid and app_token. The same map is changed and returned, not a copy.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
        }
        return params;
    }
}
