package com.android.billingclient.api;

/** Stand-in for Play Billing's ConsumeParams: the purchase token. */
public final class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final ConsumeParams p = new ConsumeParams();

        public Builder setPurchaseToken(String token) { p.purchaseToken = token; return this; }
        public ConsumeParams build() { return p; }
    }
}
