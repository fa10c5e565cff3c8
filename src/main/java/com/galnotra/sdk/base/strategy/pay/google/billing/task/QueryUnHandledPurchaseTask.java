/*
 * Asks the connected BillingClient for the one-time purchases Play still holds, builds one
 * GoogleOrder per product id found in them, and hands those orders with the purchases to a
 * product-details query tagged FROM_AGAIN_ITEM. The whole chain runs inside the purchases
 * callback, so nothing reaches the listener until Play answers. A failed or empty answer ends the
 * chain silently.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.BillingManager;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the one-time purchases Play still holds unconsumed (bought but not handled: the game
 * stopped before the confirmation, or bought outside the game) and queries their products, so the
 * listener gets onQueryAgainProductSuccess with the orders and the purchases. Nothing held: no call.
 */
public class QueryUnHandledPurchaseTask extends BaseTask {
    private static final String TAG = "QueryUnHandledPurchase";

    public QueryUnHandledPurchaseTask(BillingClient billingClient, BaseBillingUpdateListener listener) {
        super(billingClient, listener);
    }

    @Override
    public void run() {
        // Without a client or a listener the task returns at once and no callback ever fires, so a
        // task built before the connection needs setBillingClient first.
        if (mBillingClient == null || mListener == null) {
            return;
        }
        String type = BillingClient.ProductType.INAPP;
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                (billingResult, purchases) -> {
                    LLog.d(TAG, "unhandled purchases: " + billingResult.getResponseCode() + " " + purchases.size());
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases.isEmpty()) {
                        return;
                    }
                    // Keyed by product id: two held purchases of one product give one order, the
                    // later overwriting the earlier, while the full purchase list still goes on.
                    Map<String, GoogleOrder> items = new HashMap<>();
                    for (Purchase purchase : purchases) {
                        for (String productId : purchase.getProducts()) {
                            GoogleOrder order = new GoogleOrder();
                            order.setProductId(productId);
                            order.setProductType(type);
                            items.put(productId, order);
                        }
                    }
                    new QuerySkuDetailTask(null, mBillingClient, type, BillingManager.FROM_AGAIN_ITEM, items,
                            purchases, mListener).run();
                });
    }
}
