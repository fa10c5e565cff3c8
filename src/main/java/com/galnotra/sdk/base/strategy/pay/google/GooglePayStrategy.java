/*
 * Runs one in-app purchase through the Google Play Billing library. doPay validates the init
 * parameters, builds a GoogleOrder with app and user identity, and asks the shared
 * GooglePayManager to query product details. From then on, control moves through callbacks on
 * billingUpdateListener: details found, order id obtained or purchase flow launched, purchases
 * updated and sent for server confirmation, then delivery confirmed. Each step reports its end
 * through notifyPayFinish with mPayLocalInfo, the single map that collects order data across these
 * callbacks. The notifyPayFinish override turns failure codes into messages for the SDK error
 * handler before the base class informs the pay listener.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.SimpleBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayError;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.EncryptUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ViewUtils;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.plugin_pay.pay_google.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google支付实现
 */
public class GooglePayStrategy extends BasePayStrategy {
    private static final String TAG = "GooglePayStrategy";

    /**
     * Google支付管理器
     */
    private final GooglePayManager mGooglePayManager;

    /**
     * 所有支付参数,在支付的结果回调中，会统一处理
     */
    private final Map<String, String> mPayLocalInfo = new HashMap<>();

    /**
     * This is the only constructor and it has the four-argument form, so createStrategy's first
     * attempt succeeds and mSDKContext is set.
     */
    protected GooglePayStrategy(SDKContext sdkContext,
                                Activity activity,
                                PayType type,
                                PayListener payListener) {
        super(sdkContext, activity, type, payListener);
        LLog.d(TAG, "GooglePayStrategy >>> 调用");
        // 获取Google支付管理器
        ManagerCenter managerCenter = ManagerCenter.getInstance();
        // The cast manager can be null, which doPay and onPurchasesFailure check before using it.
        mGooglePayManager = (GooglePayManager) managerCenter.getComponent(ManagerCenter.GOOGLE_PAY);
    }

    /**
     * Returning null makes createPayButton yield null for this strategy.
     */
    @Override
    protected View getPayButton() {
        // 不提供支付按钮
        return null;
    }

    /**
     * 调用Google支付，具体支付流程在
     * {@link BaseBillingUpdateListener}
     * 内部，也就是{@link #billingUpdateListener}
     *
     * @param payInfo  支付信息
     * @param initInfo 初始化参数
     */
    @Override
    protected void doPay(final Map<String, String> payInfo, Map<String, String> initInfo) {
        // 保存支付信息
        if (payInfo != null) {
            // Cleared before copying so that values from an earlier pay() on this strategy, such
            // as pay_item_quantity, do not appear in the new result. When payInfo is null, the
            // earlier values remain.
            mPayLocalInfo.clear();
            mPayLocalInfo.putAll(payInfo);
        }
        // 得到商品ID
        GoogleOrder googleOrder = new GoogleOrder();
        if (initInfo != null) {
            // Required keys are checked in a fixed order, and the first missing one stops the
            // payment: pay_item_id (10036111), then pay_item_type (10036113), then context
            // (10036112). A null init map gives 10036100.
            if (initInfo.containsKey("pay_item_id")) {
                String itemId = initInfo.get("pay_item_id");
                googleOrder.setProductId(itemId);
                mPayLocalInfo.put("pay_item_id", itemId);
            } else {
                notifyPayFinish(false, 10036111, mPayLocalInfo);
                return;
            }
            // 添加当前商品类型
            if (initInfo.containsKey("pay_item_type")) {
                String productType = initInfo.get("pay_item_type");
                googleOrder.setProductType(productType);
                mPayLocalInfo.put("pay_item_type", productType);
            } else {
                notifyPayFinish(false, 10036113, mPayLocalInfo);
                return;
            }
            // 设置透传参数
            if (initInfo.containsKey("context")) {
                String context = initInfo.get("context");
                googleOrder.setExt(context);
                mPayLocalInfo.put("context", context);
            } else {
                notifyPayFinish(false, 10036112, mPayLocalInfo);
                return;
            }
            // 设置notify区
            if (initInfo.containsKey("notify_area")) {
                // notify_area is optional; without it the order simply carries no notify area and
                // the flow continues.
                String notifyArea = initInfo.get("notify_area");
                mPayLocalInfo.put("notify_area", notifyArea);
                googleOrder.setNotifyArea(notifyArea);
            }
        } else {
            notifyPayFinish(false, 10036100, mPayLocalInfo);
            return;
        }
        // 获取app信息
        String appId = SDKConfig.INSTANCE.getConfigParams().getAppId();
        googleOrder.setAppId(appId);
        // With no current user, or no account service, appUid and openId stay unset and the query
        // still goes ahead.
        User user = currentUser();
        if (user != null) {
            String appUid = String.valueOf(user.getAppUid());
            // openId is the MD5 of appId, a hyphen and appUid; for appId "100" and appUid 42 the
            // hashed input is "100-42".
            String openId = EncryptUtils.encryptMD5(appId + "-" + appUid);
            googleOrder.setAppUid(appUid);
            googleOrder.setOpenId(openId);
        }
        // 查询商品详情，继续支付流程
        if (mGooglePayManager != null) {
            // The shared listener is passed along so each later billing step comes back to the
            // callbacks below.
            mGooglePayManager.querySkuDetailAsync(googleOrder, billingUpdateListener);
        } else {
            notifyPayFinish(false, 10036106, mPayLocalInfo);
        }
    }

    /**
     * 通知支付结束
     *
     * @param bSuccess 是否成功
     * @param errCode  错误码
     * @param info     支付信息
     */
    @Override
    protected void notifyPayFinish(final boolean bSuccess, final int errCode, Map<String, String> info) {
        // Every result is logged, success included, with the full info map.
        LLog.reportTraceLog(TAG, "notifyPayFinish >>> " + bSuccess + "  --errCode: " + errCode + "  --info--" + info);
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // This is posted to the main thread before the base class posts its own callback. On
        // failure the error handler therefore runs before the listener, which the base class
        // delays 300 ms.
        uiHandler.post(() -> {
            Context context = SDKConfig.INSTANCE.getContext();
            // Nothing is shown for a success, or when there is no app context or no mSDKContext,
            // as with a strategy built through the old constructor.
            if (context != null && mSDKContext != null && !bSuccess) {
                // Some codes reach the handler under another code, e.g. 1 becomes 10036114 and -1
                // becomes 10036117, while the rest keep their own. This remapping affects only the
                // error handler; the listener below still receives the original errCode.
                switch (errCode) {
                    // -45, -2 and 3 all share one message.
                    case -45:
                    case -2:
                    case 3:
                        // Google支付不可用
                        mSDKContext.getErrorHandler().handleCommonError(
                                errCode, context.getString(R.string.lilith_sdk_err_google_pay_not_valid), GooglePayError.INSTANCE);
                        break;
                    case 8:
                        mSDKContext.getErrorHandler().handleCommonError(
                                10036124, context.getString(R.string.lilith_sdk_err_google_payment_item_not_owned), GooglePayError.INSTANCE);
                        break;
                    case 905:
                        mSDKContext.getErrorHandler().handleCommonError(
                                errCode, context.getString(R.string.lilith_sdk_err_google_payment_remote_call_failed), GooglePayError.INSTANCE);
                        break;
                    case 11404:
                        mSDKContext.getErrorHandler().handleCommonError(
                                errCode, context.getString(R.string.lilith_sdk_err_google_payment_token_invalid), GooglePayError.INSTANCE);
                        break;
                    case 10036100:
                        mSDKContext.getErrorHandler().handleCommonError(
                                errCode, context.getString(R.string.lilith_sdk_err_google_payment_purchase_null), GooglePayError.INSTANCE);
                        break;
                    case 10036126:
                        mSDKContext.getErrorHandler().handleCommonError(
                                errCode, context.getString(R.string.lilith_sdk_err_google_payment_purchase_failed), GooglePayError.INSTANCE);
                        break;
                    case -1:
                        // ****Billing service 连接断开*******
                        mSDKContext.getErrorHandler().handleCommonError(
                                10036117, context.getString(R.string.lilith_sdk_err_google_payment_service_disconnect), GooglePayError.INSTANCE);
                        break;
                    case 13022:
                        //交易验签失败
                        mSDKContext.getErrorHandler().handleCommonError(
                                errCode, context.getString(R.string.lilith_sdk_err_google_payment_purchase_sign_invalid), GooglePayError.INSTANCE);
                        break;
                    case 13023:
                        //交易状态异常
                        mSDKContext.getErrorHandler().handleCommonError(
                                errCode, context.getString(R.string.lilith_sdk_err_google_payment_purchase_state_invalid), GooglePayError.INSTANCE);
                        break;
                    case 1:
                        // 取消支付
                        mSDKContext.getErrorHandler().handleCommonError(
                                10036114, context.getString(R.string.lilith_sdk_err_google_payment_user_cancel), GooglePayError.INSTANCE);
                        break;
                    case 2:
                        // *****GooglePlay 服务不可用******
                        mSDKContext.getErrorHandler().handleCommonError(
                                10036118, context.getString(R.string.lilith_sdk_err_google_payment_service_unavailable), GooglePayError.INSTANCE);
                        break;
                    case 4:
                        // 商品不可用
                        mSDKContext.getErrorHandler().handleCommonError(
                                10036120, context.getString(R.string.lilith_sdk_err_google_payment_item_unavailable), GooglePayError.INSTANCE);
                        break;
                    case 5:
                        mSDKContext.getErrorHandler().handleCommonError(
                                10036121, context.getString(R.string.lilith_sdk_err_google_payment_develop_error), GooglePayError.INSTANCE);
                        break;
                    case 6:
                        mSDKContext.getErrorHandler().handleCommonError(
                                10036122, context.getString(R.string.lilith_sdk_err_google_payment_error), GooglePayError.INSTANCE);
                        break;
                    case 10036106:
                        mSDKContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_payment_billingmanager_null), GooglePayError.INSTANCE);
                        break;
                    case 10036107:
                        mSDKContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_payment_purchase_list_null), GooglePayError.INSTANCE);
                        break;
                    // Any unlisted code, including 7 from onPurchasesFailure and 13024 from the
                    // device dialog, is passed on with no message.
                    default:
                        mSDKContext.getErrorHandler().handleCommonError(errCode);
                        break;
                }
            }
        });
        // Called outside the posted block, so the listener is notified even when the error handler
        // is skipped.
        super.notifyPayFinish(bSuccess, errCode, info);
    }

    /**
     * Shown when order creation fails with 13024. The confirm button dismisses rather than
     * cancels, so however the dialog closes, 13024 is reported once.
     */
    private void showNoSafeDeviceAlertDialog() {
        AlertDialog alertDialog = ViewUtils.getDeviceAlertBuilder(getActivity())
                .setCancelable(true).setMessage(R.string.lilith_sdk_err_google_payment_not_safe)
                .setNegativeButton(com.galnotra.sdk.base.ui.R.string.lilith_sdk_abroad_common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss, not cancel, so the cancel listener doesn't report it again.
                        dialog.dismiss();
                        notifyPayFinish(false, 13024, mPayLocalInfo);
                    }
                })
                .setOnCancelListener(dialog -> notifyPayFinish(false, 13024, mPayLocalInfo))
                .create();
        ViewUtils.fitImmerseToDialog(alertDialog, null);
        alertDialog.show();
    }


    /**
     * Public and shared across steps: the same instance is handed to the manager for the detail
     * query, order id request, purchase flow and confirmation, so this strategy's results all
     * arrive here.
     */
    public BaseBillingUpdateListener billingUpdateListener = new SimpleBillingUpdateListener() {
        /** 购买结果更新，校验后发送给服务器确认 */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList, GoogleOrder order) {
            // A non-empty purchase list and a known order are both required; otherwise 10036107 is
            // reported.
            if (GooglePayUtils.isPurchaseNotEmpty(purchaseList) && order != null) {
                // When updatePayGoogleOrder returns false, 10036151 is reported and nothing is
                // sent for confirmation.
                if (GooglePayUtils.updatePayGoogleOrder(purchaseList, order)) {
                    // Tagged TYPE_BUY_CONFIRM, which onPurchasesConfirmSuccess checks before
                    // reporting anything.
                    mGooglePayManager.sendDoPayPurchases(purchaseList, order, billingUpdateListener, GooglePayUtils.TYPE_BUY_CONFIRM);
                } else {
                    notifyPayFinish(false, 10036151, mPayLocalInfo);
                }
            } else {
                notifyPayFinish(false, 10036107, mPayLocalInfo);
                LLog.re("Pay failed", "errorCode = 10036107");
            }
        }

        /** 用户取消支付 */
        @Override
        public void onPurchasesCancel(List<Purchase> purchases) {
            LLog.i(TAG, "取消支付");
            // Reported as code 1, which the error handler shows under 10036114.
            notifyPayFinish(false, 1, mPayLocalInfo);
        }

        /**
         * 交易失败，商品已拥有 (7) 时发起补单
         */
        @Override
        public void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> detailsList) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            // The raw response code is reported before branching, whatever it is.
            LLog.reportThirdErrorLog("pay_google", String.valueOf(responseCode), "purchase " + debugMessage);
            // For an already owned item, the manager is asked to process purchases left unhandled,
            // but this pay still ends as a failure with code 7.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // 针对已经存在的订单需要补单
                if (mGooglePayManager != null) {
                    LLog.re("onPurchasesFailure", "发起补单");
                    mGooglePayManager.refreshUnHandledPurchase();
                }
                notifyPayFinish(false, 7, mPayLocalInfo);
            } else {
                // Other codes pass through unchanged, so billing codes such as 2 or 4 reach the
                // mapping in notifyPayFinish.
                notifyPayFinish(false, responseCode, mPayLocalInfo);
            }
        }

        /** 查询商品详情成功，继续下单 */
        @Override
        public void onPurchaseQueryProductDetailSuccess(GoogleOrder googleOrder, List<ProductDetails> detailsList) {
            // Empty details, a null order or, below, an empty product id all end as 10036100.
            if (detailsList == null || detailsList.isEmpty() || googleOrder == null) {
                notifyPayFinish(false, 10036100, mPayLocalInfo);
                return;
            }
            String productId = googleOrder.getProductId();
            if (TextUtils.isEmpty(productId)) {
                notifyPayFinish(false, 10036100, mPayLocalInfo);
                return;
            }
            // One hard-coded product id skips the order id request and launches the purchase flow
            // directly. Every other product first obtains an order id through the manager with
            // flag 1.
            if (productId.contentEquals("com.lilithgame.wrapper.t2.rew")) {
                mGooglePayManager.launchPurchaseFlow(getActivity(), googleOrder, detailsList, billingUpdateListener);
            }
            // 向Lilith服务器获取订单号
            else mGooglePayManager.getLilithOrderId(getActivity(), 1, googleOrder, detailsList, billingUpdateListener);
        }

        /** 查询商品详情失败 */
        @Override
        public void onQueryProductDetailFailure(int errorCode, String message) {
            notifyPayFinish(false, errorCode, mPayLocalInfo);
            LLog.reportThirdErrorLog("pay_google", String.valueOf(errorCode), "query " + message);
        }

        @Override
        public void onQueryProductIdFailure(int errorCode, String message) {
            // 13024 does not end the pay here, since the dialog reports it when closed; without an
            // activity nothing is reported for this code.
            if (errorCode == 13024) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // 设备不安全，弹窗提示
                        showNoSafeDeviceAlertDialog();
                    });
                }
            } else {
                notifyPayFinish(false, errorCode, mPayLocalInfo);
            }
        }

        @Override
        public void onPurchasesConfirmSuccess(List<GoogleOrder> googleOrders, int type) {
            // 购买订单Confirm成功
            if (type == GooglePayUtils.TYPE_BUY_CONFIRM) {
                if (GooglePayUtils.isNotEmpty(googleOrders)) {
                    // Each confirmed order produces its own result, so several orders mean several
                    // listener calls with the same shared map.
                    for (GoogleOrder order : googleOrders) {
                        // Status 0 counts as delivered; any other status reports 10036126.
                        if (order.getLilithOrderStatus() == 0) {
                            // 发货成功
                            int productTypeValue = order.getProductTypeValue();
                            // Type value 1 reads the one-time goods, any other value the
                            // subscription goods. Either fills pay_item_quantity and pay_value
                            // when present and reports success with code 0.
                            if (productTypeValue == 1) {
                                // 一次性商品
                                DisposableGoods disposableGoods = order.getDisposableGoods();
                                if (disposableGoods != null) {
                                    mPayLocalInfo.put("pay_item_quantity", String.valueOf(disposableGoods.getQuantity()));
                                    mPayLocalInfo.put("pay_value", disposableGoods.getPrice());
                                }
                                notifyPayFinish(true, 0, mPayLocalInfo);
                            } else {
                                // 订阅商品
                                SubPurchasedGoods subPurchasedGoods = order.getSubPurchaseGoods();
                                if (subPurchasedGoods != null) {
                                    mPayLocalInfo.put("pay_item_quantity", String.valueOf(subPurchasedGoods.getQuantity()));
                                    mPayLocalInfo.put("pay_value", subPurchasedGoods.getPrice());
                                }
                                notifyPayFinish(true, 0, mPayLocalInfo);
                            }
                        } else {
                            notifyPayFinish(false, 10036126, mPayLocalInfo);
                        }
                    }
                } else {
                    // An empty order list after confirmation ends as 10036100.
                    notifyPayFinish(false, 10036100, mPayLocalInfo);
                }
            }
        }
    };

    /**
     * Returns null when no account service is registered, so doPay then sends the order without
     * user identity.
     */
    private User currentUser() {
        AccountService service = ServiceManager.getInstance().get(AccountService.class);
        if (service != null) {
            return service.getCurrentUser();
        } else {
            return null;
        }
    }
}
