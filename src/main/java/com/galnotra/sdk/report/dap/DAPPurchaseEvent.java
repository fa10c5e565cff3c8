package com.galnotra.sdk.report.dap;

/** A purchase event for DAP: the product and its price (revenue) in the currency. */
public class DAPPurchaseEvent extends DapBaseEvent {
    private final String productId;
    private final double revenue;
    private final String currency;

    public DAPPurchaseEvent(String eventName, String productId, double price, String currency) {
        super(eventName);
        this.productId = productId;
        this.revenue = price;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }
}
