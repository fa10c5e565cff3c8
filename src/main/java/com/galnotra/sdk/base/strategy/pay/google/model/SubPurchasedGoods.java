package com.galnotra.sdk.base.strategy.pay.google.model;

/**
 * A subscription's price: the price the pay server confirmed (micros, as text), the cheapest
 * offer's price in micros and its currency, and the quantity bought.
 */
public class SubPurchasedGoods extends DisposableGoods {

    public SubPurchasedGoods(int quantity, long priceAmountMicros, String priceCurrencyCode) {
        super(quantity, priceAmountMicros, priceCurrencyCode);
    }
}
