package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingConfigResponseListener. */
public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
