/*
 * Gives every BaseBillingUpdateListener callback an empty body, so a caller subclasses it,
 * overrides only the events its flow needs, and every other event is dropped without error. It
 * keeps no state, so one instance can serve any number of flows.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.List;

/** A BaseBillingUpdateListener that ignores everything; override what you need. */
public class SimpleBillingUpdateListener implements BaseBillingUpdateListener {
    /**
     * Left empty, so a subclass that does not override this never learns of a finished Play
     * purchase, and the order passed in is neither read nor kept.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order) {
    }

    @Override
    public void onPurchasesCancel(List<Purchase> purchases) {
    }

    @Override
    public void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> detailsList) {
    }

    @Override
    public void onQueryProductDetailFailure(int errorCode, String message) {
    }

    @Override
    public void onPurchaseQueryProductDetailSuccess(GoogleOrder googleOrder, List<ProductDetails> detailsList) {
    }

    @Override
    public void onQueryProductsDetailSuccess(int from, List<GoogleOrder> orders, List<ProductDetails> detailsList) {
    }

    @Override
    public void onQueryAgainProductSuccess(String skuType, List<GoogleOrder> orders, List<Purchase> purchases) {
    }

    @Override
    public void onQueryProductIdFailure(int errorCode, String message) {
    }

    @Override
    public void onPurchasesConfirmSuccess(List<GoogleOrder> googleOrders, int type) {
    }
}
