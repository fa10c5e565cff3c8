package com.android.billingclient.api;

/** Stand-in for Play Billing's AcknowledgePurchaseParams: the purchase token. */
public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) { p.purchaseToken = token; return this; }
        public AcknowledgePurchaseParams build() { return p; }
    }
}
