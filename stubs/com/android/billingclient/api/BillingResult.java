package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingResult: a response code and a debug message. */
public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public static Builder newBuilder() { return new Builder(); }
    public int getResponseCode() { return responseCode; }
    public String getDebugMessage() { return debugMessage; }

    public static final class Builder {
        private final BillingResult r = new BillingResult();

        public Builder setResponseCode(int code) { r.responseCode = code; return this; }
        public Builder setDebugMessage(String message) { r.debugMessage = message; return this; }
        public BillingResult build() { return r; }
    }
}
