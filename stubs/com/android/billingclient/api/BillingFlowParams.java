package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing's BillingFlowParams: the products to buy and the obfuscated ids. */
public final class BillingFlowParams {
    final List<ProductDetailsParams> products = new ArrayList<>();
    String accountId;
    String profileId;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String id) { p.accountId = id; return this; }
        public Builder setObfuscatedProfileId(String id) { p.profileId = id; return this; }
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> l) { p.products.addAll(l); return this; }
        public Builder setIsOfferPersonalized(boolean personalized) { return this; }
        public BillingFlowParams build() { return p; }
    }

    public static final class ProductDetailsParams {
        ProductDetails details;
        String offerToken;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams p = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails d) { p.details = d; return this; }
            public Builder setOfferToken(String token) { p.offerToken = token; return this; }
            public ProductDetailsParams build() { return p; }
        }
    }
}
