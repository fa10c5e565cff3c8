package com.android.billingclient.api;

/** Stand-in for Play Billing's QueryPurchasesParams: the product type whose purchases to list. */
public final class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryPurchasesParams p = new QueryPurchasesParams();

        public Builder setProductType(String type) { p.productType = type; return this; }
        public QueryPurchasesParams build() { return p; }
    }
}
