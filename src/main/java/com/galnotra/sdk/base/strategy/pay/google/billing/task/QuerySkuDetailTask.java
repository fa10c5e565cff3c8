/*
 * Queries Google Play product details for the product ids in an order map and sends the result to
 * a callback chosen by origin code. run builds one product entry per map key with that order's
 * product type and sends the query on the client held by BaseTask. The async callback matches each
 * returned product back to its order through GooglePayUtils.updateGoogleDetailList. The origin
 * code picks the success callback, and network or service-unavailable failures are retried by
 * resubmitting the same task to the short-task executor.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.BillingManager;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询商品详情
 * <p>
 * 使用时, 首先初始化实例, 并通过 {@code ThreadManager#getShortTaskExecutor()}来执行此task
 *
 */
public class QuerySkuDetailTask extends BaseTask {

    public static final String TAG = "QuerySkuDetailTask";

    private final SDKContext mSDKContext;
    private final String mSkuType;
    /**
     * Counts resubmissions. With maxTries 1, the first retryable failure (tries 0) is resubmitted
     * and the next one (tries 1) is reported as a failure.
     */
    private int tries;
    private final int maxTries = 1;

    /**
     * Origin code from BillingManager; any value other than its three constants means a success
     * reaches no callback.
     */
    private int mFrom;

    /**
     * Keys are product ids; values are the orders whose type is queried and to which returned
     * details are matched.
     */
    private final Map<String, GoogleOrder> mSkuItemMap;
    /**
     * Passed unchanged to onQueryAgainProductSuccess for FROM_AGAIN_ITEM.
     */
    private final List<Purchase> mPurchasesList;


    public QuerySkuDetailTask(
            SDKContext sdkContext,
            BillingClient mBillingClient,
            String mSkuOwnType,
            int mOrderFrom,
            Map<String, GoogleOrder> mSkuItemMap,
            List<Purchase> mPurchases,
            BaseBillingUpdateListener mBillingUpdateListener
    ) {
        super(mBillingClient, mBillingUpdateListener);
        LLog.d(TAG, "init");
        this.mSDKContext = sdkContext;
        tries = 0;
        this.mSkuType = mSkuOwnType;
        this.mFrom = mOrderFrom;
        this.mSkuItemMap = mSkuItemMap;
        this.mPurchasesList = mPurchases;
    }

    @Override
    public void run() {
        try {
            List<QueryProductDetailsParams.Product> params = new ArrayList<>();
            // A null or empty map leaves the product list empty, and it is still passed to the
            // query builder.
            if (mSkuItemMap != null && !mSkuItemMap.isEmpty()) {
                for (Map.Entry<String, GoogleOrder> itemEntry : mSkuItemMap.entrySet()) {
                    String productId = itemEntry.getKey();
                    GoogleOrder productValue = itemEntry.getValue();
                    params.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId)
                                    .setProductType(productValue.getProductType())
                                    .build()
                    );
                }
            }
            // Without a listener nothing could receive the result, so the query is not sent.
            if (mListener == null) {
                LLog.re(TAG, "QuerySkuDetailTask mListener is null");
                return;
            }
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(params)
                    .build();

            if (mBillingClient != null) {
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        // OK with an empty result list is handled as a failure and goes through
                        // the retry check below.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && !list.isEmpty()) {
                            // success
                            LLog.reportTraceLog(TAG, "异步查询商品详情成功 >>> " + list);
                            ArrayList<GoogleOrder> productDetailList = new ArrayList<>();
                            for (ProductDetails productDetails : list) {
                                String productId = productDetails.getProductId();
                                String productType = productDetails.getProductType();
                                // Returned products with no order in the map are logged and
                                // skipped, so productDetailList can be shorter than list.
                                if (mSkuItemMap != null
                                        && mSkuItemMap.containsKey(productId)) {
                                    GoogleOrder order = mSkuItemMap.get(productId);
                                    if (order != null) {
                                        GooglePayUtils.updateGoogleDetailList(
                                                mSkuType,
                                                mFrom, productId, productType, order, productDetails, productDetailList
                                        );
                                    } else {
                                        LLog.re(TAG, "mSkuItemMap productId(" + productId + ")" + "value is null");
                                    }
                                } else {
                                    LLog.re(
                                            TAG, "mSkuItemMap not contains this productId(" + productId + ")" +
                                                    "or mSkuItemMap is null = " + (mSkuItemMap == null ? "True" : "False")
                                    );
                                }
                            }
                            // FROM_DO_PAY gets only the first matched order, or null when none
                            // matched, with all raw details. For example, two matches pass the
                            // first.
                            if (mFrom == BillingManager.FROM_DO_PAY) {
                                if (productDetailList.isEmpty()) {
                                    mListener.onPurchaseQueryProductDetailSuccess(null, list);
                                } else {
                                    mListener.onPurchaseQueryProductDetailSuccess(productDetailList.get(0), list);
                                }
                            }
                            if (mFrom == BillingManager.FROM_QUERY_ITEM) {
                                mListener.onQueryProductsDetailSuccess(mFrom, productDetailList, list);
                            }
                            if (mFrom == BillingManager.FROM_AGAIN_ITEM) {
                                mListener.onQueryAgainProductSuccess(mSkuType, productDetailList, mPurchasesList);
                            }
                        } else {
                            // fail
                            LLog.reportTraceLog(TAG, "异步查询商品详情失败 >>> ErrorCode = " + billingResult.getResponseCode() +
                                    ", ErrorMsg = " + billingResult.getDebugMessage() + ", Result Size = " + list.size());
                            // Only NETWORK_ERROR and SERVICE_UNAVAILABLE are retried. The same
                            // task object is resubmitted, so tries carries over and the product
                            // list is rebuilt from the map.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.NETWORK_ERROR
                                    || billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                if (tries < maxTries // retry little time to get sku detail
                                        && mSDKContext != null) {
                                    LLog.d(TAG, "retry");
                                    mSDKContext.getThreadManager().getShortTaskExecutor().execute(QuerySkuDetailTask.this);
                                    tries++;
                                } else {
                                    mListener.onQueryProductDetailFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                }
                            } else {
                                mListener.onQueryProductDetailFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions thrown while building or sending the query are only logged, and the
            // listener is not notified.
            LLog.e(TAG, "QuerySkuDetailTask run error ", e);
        }
    }

    /**
     * setFrom below changes which success callback a later run uses.
     */
    public int getFrom() {
        return mFrom;
    }

    public void setFrom(int from) {
        this.mFrom = from;
    }
}
