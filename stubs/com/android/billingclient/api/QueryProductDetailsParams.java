package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing's QueryProductDetailsParams: the products (id and type) asked for. */
public final class QueryProductDetailsParams {
    final List<Product> products = new ArrayList<>();

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryProductDetailsParams p = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> l) { p.products.addAll(l); return this; }
        public QueryProductDetailsParams build() { return p; }
    }

    public static final class Product {
        String productId;
        String productType;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final Product p = new Product();

            public Builder setProductId(String id) { p.productId = id; return this; }
            public Builder setProductType(String type) { p.productType = type; return this; }
            public Product build() { return p; }
        }
    }
}
