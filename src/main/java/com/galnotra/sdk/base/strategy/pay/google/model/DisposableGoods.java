package com.galnotra.sdk.base.strategy.pay.google.model;

/**
 * A one-time product's price: the price the pay server confirmed (micros, as text), Play's price in
 * micros and its currency, and the quantity bought.
 */
public class DisposableGoods {
    private final int quantity;
    private String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public DisposableGoods(int quantity, long priceAmountMicros, String priceCurrencyCode) {
        this.quantity = quantity;
        this.price = String.valueOf(priceAmountMicros);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + quantity + " x " + price + " " + priceCurrencyCode + "}";
    }
}
