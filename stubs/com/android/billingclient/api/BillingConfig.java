package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingConfig: the billing country (BillingStandIn's setting). */
public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) { this.countryCode = countryCode; }
    public String getCountryCode() { return countryCode; }
}
