/*
 * Starts a MyCard payment through the payment plugin manager and turns the outcome into an
 * app-local broadcast. myCardPay fills the shared mInitInfo map, shows a loading dialog on the UI
 * thread and starts the strategy with this object as its PayListener. The strategy later calls
 * onSuccess or onFail, which dismiss the dialog and call sendResultBroadcast. mInitInfo and
 * mLoadingDialog belong to the single instance, so every payment started through it shares them.
 */
package com.galnotra.sdk.abroad.service;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.LoadingDialog;
import com.galnotra.sdk.payment.PaymentPluginManager;
import com.galnotra.sdk.payment.iap.IapService;

import java.util.HashMap;
import java.util.Map;

/**
 * Service:Pay service.
 */
public class PayAbroadProxy implements BasePayStrategy.PayListener {
    private static final String TAG = "PayService";
    /**
     * Lives as long as the singleton and is never cleared here, so keys from an earlier payment
     * stay until overwritten; item_id in the broadcast is read from it.
     */
    private final Map<String, String> mInitInfo = new HashMap<>();
    private LoadingDialog mLoadingDialog;

    /**
     * The holder class is initialised by the JVM on first access, giving one lazily created
     * instance without explicit locking.
     */
    public static PayAbroadProxy getInstance() {
        return InstanceHolder.instance;
    }

    public void myCardPay(Activity activity, int payValue, String payName, String payDesc, String payContext) {
        // Registering this object as the listener is what sends the strategy's results to
        // onSuccess and onFail below.
        BasePayStrategy baseStrategy = PaymentPluginManager.Companion.getInstance().getPayStrategy(activity, PayType.TYPE_MY_CARD, this);

        if (baseStrategy != null) {
            mInitInfo.put("pay_value", String.valueOf(payValue));
            mInitInfo.put("pay_name", payName);
            mInitInfo.put("pay_desc", payDesc);
            mInitInfo.put("context", payContext);
            // Shown before pay() starts, and dismissed by either result callback.
            showLoadingDialog(activity);

            // 设置商品类型
            baseStrategy.setSkuItemType(1);
            // setInitInfo returns the strategy, so pay() runs with the map just filled.
            baseStrategy.setInitInfo(mInitInfo).pay();
        } else {
            // No strategy for MyCard: failure broadcast with code 10001001, price 0, quantity 1
            // and pay_type TYPE_NONE, because strategy is null.
            sendResultBroadcast(false, IapService.ERR_NO_STRATEGY, null, null);
        }
    }

    /**
     * 发送支付结果广播
     *
     * @param isSuccess 支付结果(true=成功,false=失败)
     * @param errCode   错误码
     * @param strategy  支付策略
     * @param extra     扩展数据...
     */
    private void sendResultBroadcast(boolean isSuccess, int errCode, BasePayStrategy strategy, Map<String, String> extra) {
        // Defaults hold when extra is null, the key is missing or parsing fails; for example,
        // pay_value "abc" throws NumberFormatException, the trace is printed, and price stays 0.
        int payValue = 0;
        int quantity = 1;
        if (extra != null) {
            if (extra.containsKey("pay_value")) {
                try {
                    payValue = Integer.parseInt(extra.get("pay_value"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (extra.containsKey("pay_item_quantity")) {
                try {
                    quantity = Integer.parseInt(extra.get("pay_item_quantity"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(LilithSDK.getInstance().getApplication()));
        intent.setPackage(LilithSDK.getInstance().getApplication().getPackageName());
        intent.putExtra("type", 5);

        intent.putExtra("success", isSuccess);
        intent.putExtra("price", payValue);
        // Taken from the request map, not from the strategy's extra.
        intent.putExtra("item_id", mInitInfo.get("pay_item_id"));
        intent.putExtra("pay_type", strategy == null ? PayType.TYPE_NONE : strategy.getType());
        intent.putExtra("", errCode);
        intent.putExtra("quantity", quantity);

        LilithSDK.getInstance().getApplication().sendBroadcast(intent);
    }

    private void showLoadingDialog(Activity activity) {
        // Posted to the UI handler so the dialog is touched only on the main thread, whichever
        // thread calls this.
        ThreadManager.getUIHandler().post(() -> {
            try {
                // Any dialog still showing is closed first, so only one is visible at a time.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }

                mLoadingDialog = new LoadingDialog(activity, true).setText(SDKRuntime.getInstance().getApplicationContext().getResources().getString(R.string.lilith_sdk_abroad_connecting));
                mLoadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void dismissLoadingDialog() {
        ThreadManager.getUIHandler().post(() -> {
            try {
                // The reference is kept after dismiss; the next showLoadingDialog replaces it.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onSuccess(int operateId, Map<String, String> extra, BasePayStrategy strategy) {
        LLog.d(TAG, "Pay success...info >> " + extra);

        dismissLoadingDialog();

        // Success is reported with error code 0 and the strategy's extra for price and quantity.
        sendResultBroadcast(true, 0, strategy, extra);
    }

    @Override
    public void onFail(int errCode, Map<String, String> extra, BasePayStrategy strategy) {
        LLog.re("Pay failed", "errorCode = " + errCode);
        dismissLoadingDialog();
        sendResultBroadcast(false, errCode, strategy, extra);
    }

    private static final class InstanceHolder {
        static final PayAbroadProxy instance = new PayAbroadProxy();
    }
}
