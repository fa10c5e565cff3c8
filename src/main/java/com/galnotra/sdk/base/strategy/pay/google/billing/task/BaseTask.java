package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;

/**
 * Work on a connected BillingClient: BillingManager hands it the client once connected and runs it
 * on the short-task threads; its results go to the listener.
 */
public abstract class BaseTask implements Runnable {
    protected BillingClient mBillingClient;
    protected BaseBillingUpdateListener mListener;

    protected BaseTask(BillingClient billingClient, BaseBillingUpdateListener listener) {
        mBillingClient = billingClient;
        mListener = listener;
    }

    public void setBillingClient(BillingClient billingClient) {
        mBillingClient = billingClient;
    }
}
