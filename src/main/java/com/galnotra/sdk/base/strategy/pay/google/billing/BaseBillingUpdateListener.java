package com.galnotra.sdk.base.strategy.pay.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.List;

/**
 * What a Google pay flow hears: product details (for a purchase, a product query or unhandled
 * purchases), the pay server's order id, Play's purchase result and the server's confirmation.
 */
public interface BaseBillingUpdateListener {
    /** Play's purchase result (OK); order: the flow's order, null when not known. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order);

    void onPurchasesCancel(List<Purchase> purchases);

    void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> detailsList);

    /** No product details, or no billing connection: Play's response code. */
    void onQueryProductDetailFailure(int errorCode, String message);

    /** The details of a product to buy (BillingManager.FROM_DO_PAY); order null when none matched. */
    void onPurchaseQueryProductDetailSuccess(GoogleOrder googleOrder, List<ProductDetails> detailsList);

    /** The details of queried products (BillingManager.FROM_QUERY_ITEM). */
    void onQueryProductsDetailSuccess(int from, List<GoogleOrder> orders, List<ProductDetails> detailsList);

    /** The details of the products of unhandled purchases (BillingManager.FROM_AGAIN_ITEM). */
    void onQueryAgainProductSuccess(String skuType, List<GoogleOrder> orders, List<Purchase> purchases);

    /** The pay server gave no order id (or refused the confirmation): its error code. */
    void onQueryProductIdFailure(int errorCode, String message);

    /** The pay server confirmed the orders (GooglePayUtils.TYPE_BUY_CONFIRM for a purchase). */
    void onPurchasesConfirmSuccess(List<GoogleOrder> googleOrders, int type);
}
