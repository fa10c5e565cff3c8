/*
 * Wraps one shared Google Play BillingClient for all manager instances. Product-detail and
 * unfinished-purchase queries go through executeServiceRequest, which runs the task at once on the
 * short-task executor when the client is ready and otherwise connects first and runs it from the
 * setup callback. startPayBill builds flow params from queried ProductDetails, stores the order in
 * a static map keyed by its order id, and launches the billing flow on the UI thread. Play then
 * reports to onPurchasesUpdated, which reads that id back from the purchase to find the order and
 * passes success, cancel or failure to the listener saved by the latest startPayBill call.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.BaseTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QuerySkuDetailTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QueryUnHandledPurchaseTask;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    /**
     * Static, so every BillingManager shares one client; initBillingClient creates it lazily and
     * destroy clears it.
     */
    private static BillingClient mBillingClient;

    private static Map<String, GoogleOrder> orderMap = new ConcurrentHashMap<String, GoogleOrder>();

    /**
     * Replaced by each startPayBill call and read by onPurchasesUpdated, so results go to the
     * listener of the latest payment.
     */
    private BaseBillingUpdateListener billingUpdatesListener;
    private final SDKContext sdkContext;

    public BillingManager(SDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    /**
     * Builds the client only once and registers the building manager as purchase listener, so flow
     * results on the shared client arrive at that instance.
     */
    private void initBillingClient() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(sdkContext.requireApplication())
                    .enablePendingPurchases().setListener(this).build();
        }
    }

    /**
     * On an OK setup result the connected client is handed to the task, which then runs on the
     * short-task executor. Any other code goes to the listener's product-detail failure callback
     * with an empty message. A disconnect is only logged, and the next request reconnects through
     * executeServiceRequest.
     */
    public void startServiceConnection(final BaseTask baseTask,
                                       final BaseBillingUpdateListener listener) {
        initBillingClient();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LLog.d(TAG, "Google Play Connect Success!!!");
                    if (baseTask != null) {
                        baseTask.setBillingClient(mBillingClient);
                        sdkContext.getThreadManager().getShortTaskExecutor().execute(baseTask);
                    }
                } else {
                    if (listener != null) {
                        listener.onQueryProductDetailFailure(billingResult.getResponseCode(), "");
                    }
                    LLog.re("startServiceConnection",
                            "Google Play Connect Fail!!! >> " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LLog.re("startServiceConnection", "Google Play Disconnected!!! >> ");
            }
        });
    }

    public void querySkuDetailAsync(
            String mSkuOwnType,
            int mOrderFrom,
            Map<String, GoogleOrder> mSkuItemMap,
            List<Purchase> mPurchases,
            BaseBillingUpdateListener mListener
    ) {
        // The static client captured here may still be null; startServiceConnection sets the
        // connected client on the task before running it.
        QuerySkuDetailTask mQuerySkuDetailTask = new QuerySkuDetailTask(
                sdkContext,
                mBillingClient, mSkuOwnType, mOrderFrom,
                mSkuItemMap,
                mPurchases, mListener
        );
        executeServiceRequest(mQuerySkuDetailTask, mListener);
    }

    public static final int FROM_DO_PAY = 1;
    public static final int FROM_QUERY_ITEM = 2;
    public static final int FROM_AGAIN_ITEM = 3;


    /**
     * Saves the listener for onPurchasesUpdated, then builds and launches the flow on the UI
     * thread, because launchBillingFlow needs the Activity.
     */
    public void startPayBill(final Activity mActivity, final GoogleOrder order,
                             final List<ProductDetails> productDetails,
                             BaseBillingUpdateListener billingUpdatesListener
    ) {
        this.billingUpdatesListener = billingUpdatesListener;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();

                if (productDetails != null) {
                    for (ProductDetails productDetail : productDetails) {
                        // Product type value 1 adds each detail as it is. Value 2 needs a
                        // subscription offer token, and details without one are skipped. For
                        // example, two subscription details where only one yields a token give one
                        // param.
                        if (order.getProductTypeValue() == 1) {
                            params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetail)
                                    .build()
                            );
                        }
                        if (order.getProductTypeValue() == 2) {
                            String token = GooglePayUtils.getLeastPricedOfferToken(productDetail.getSubscriptionOfferDetails());
                            LLog.d(TAG, "offer.leaseToken() >> " + token);
                            if (!TextUtils.isEmpty(token)) {
                                params.add(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetail)
                                                .setOfferToken(token)
                                                .build()
                                );
                            }
                        }
                    }

                    if (order != null) {
                        String productId = order.getProductId();
                        BillingFlowParams flowParams = null;
                        if (!TextUtils.isEmpty(productId)) {
                            // This product id is launched without a profile id and is not stored
                            // in orderMap, so onPurchasesUpdated gets a null order for it.
                            if (productId.contentEquals("com.lilithgame.wrapper.t2.rew")) {
                                flowParams = BillingFlowParams.newBuilder()
                                        .setObfuscatedAccountId(order.getOpenId())
                                        .setProductDetailsParamsList(params)
                                        .setIsOfferPersonalized(order.isOfferPersonalized())
                                        .build();
                            } else {
                                if (!TextUtils.isEmpty(order.getLilithOrderId())) {
                                    //保存order
                                    LLog.d(TAG, "google pay set order id, " + order.getLilithOrderId());
                                    orderMap.put(order.getLilithOrderId(), order);
                                    flowParams = BillingFlowParams.newBuilder()
                                            .setObfuscatedAccountId(order.getOpenId())
                                            .setObfuscatedProfileId(order.getLilithOrderId())
                                            .setProductDetailsParamsList(params)
                                            .setIsOfferPersonalized(order.isOfferPersonalized())
                                            .build();
                                }
                            }
                        }

                        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, flowParams);
                        LLog.reportTraceLog(TAG, "startPayBill 支付响应码::--->[responseCode:  " + billingResult.getResponseCode());
                    }
                }
            }
        });
    }

    /**
     * No listener is passed for the connection, so a failed setup for this query is only logged.
     */
    public void queryAllUnFinishedPurchases(final BaseBillingUpdateListener mListener) {
        QueryUnHandledPurchaseTask mQueryPurchaseTask = new QueryUnHandledPurchaseTask(mBillingClient, mListener);
        executeServiceRequest(mQueryPurchaseTask, null);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> mPurchases) {
        LLog.d(TAG, "startPayBill finish 支付响应码 >>  " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && mPurchases != null) {
            //valueCallback startPayBill result
            if (billingUpdatesListener != null) {
                if (mPurchases.isEmpty()) {
                    LLog.d(TAG, "purchases is empty");
                    billingUpdatesListener.onPurchasesUpdated(billingResult, mPurchases, null);
                    return;
                }

                Purchase purchase = mPurchases.get(0);
                if (purchase == null || purchase.getAccountIdentifiers() == null) {
                    LLog.d(TAG, "purchase or AccountIdentifiers is null");
                    billingUpdatesListener.onPurchasesUpdated(billingResult, mPurchases, null);
                    return;
                }

                //get back order info
                String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                LLog.d(TAG, "google callback orderId = " + orderId);
                GoogleOrder order = null;
                // Exceptions from the lookup or from the listener are caught and logged here, so
                // they do not reach the billing client's callback.
                try {
                    order = orderId == null ? null : orderMap.get(orderId);
                    LLog.d(TAG, "google callback order = " + order);
                    billingUpdatesListener.onPurchasesUpdated(billingResult, mPurchases, order);
                } catch (Exception e) {
                    LLog.e(TAG, "onPurchasesUpdated exception", e);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (billingUpdatesListener != null) {
                billingUpdatesListener.onPurchasesCancel(mPurchases);
            }
        } else {
            if (billingUpdatesListener != null) {
                billingUpdatesListener.onPurchasesFailure(billingResult, mPurchases, null);
            }
        }
    }

    /**
     * When the shared client is missing or not ready, the task runs only if the new connection's
     * setup succeeds.
     */
    private void executeServiceRequest(final BaseTask task,
                                       final BaseBillingUpdateListener listener) {
        if (mBillingClient == null || !mBillingClient.isReady()) {
            LLog.re(TAG, "mBillingClient is null or not ready " + mBillingClient);
            startServiceConnection(task, listener);
        } else {
            sdkContext.getThreadManager().getShortTaskExecutor().execute(task);
        }
    }

    /**
     * Ends the connection and clears the shared client so the next request builds a new one; a
     * client that is not ready is kept.
     */
    public void destroy() {
        LLog.d(TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Always completes the callback with Success, using an empty country code when the config is
     * null.
     */
    public void queryBillingConfig(ResultCallback<String, String> callback) {
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        mBillingClient.getBillingConfigAsync(params, (result, config) -> {
            String countryCode = "";
            LLog.d(TAG, "queryBillingConfig resultCode = " + result.getResponseCode() + "countryCode = " + (config == null ? "" : config.getCountryCode()));
            if (config != null) {
                countryCode = config.getCountryCode();
            }
            callback.onComplete(new CallResult.Success<String>(countryCode));
        });
    }
}
