package com.android.billingclient.api;

/** Test code only: makes the billing stand-in's launched flows paid (nothing in main code or stubs can). */
public final class BillingStandInForTests {
    public static void setPaid(boolean paid) {
        BillingStandIn.paid = paid;
    }
}
