/*
 * Sends three payment requests, with command ids 326, 327 and 328, through the inherited HTTPS
 * helpers, and passes the responses for those ids on to observers. confirmOrder drops a repeat
 * confirmation: the last data is kept per instance, but the click time is static and shared by all
 * instances.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

public class GooglePayHandler extends BaseProtoHandler {
    private static final long mClickInterval = 5 * 1000;
    //防止重复请求订单
    private String googlePurchaseData = "";
    /**
     * Starts at zero, so the first confirmation is never filtered by time.
     */
    private static long mLastClick = 0;

    public void getProductOrderId(Map<String, String> attrs, HttpsEngine.HttpRequestListener payRequestListener) {
        if (payRequestListener != null) {
            sendHttpsJsonRequest(326,
                    Constants.HttpsConstants.CMD_FILE_MAP.get(326),
                    attrs, null, payRequestListener);
        }
    }

    public void confirmOrder(Map<String, String> attrs, HttpsEngine.HttpRequestListener payRequestListener) {
        String purchaseData = attrs.get("data");
        // Null or empty data is never filtered. Example: the same data at 1000 ms and again at
        // 4000 ms gives a 3000 ms gap, under 5000, so it is dropped; at 7000 ms it is sent.
        if (!TextUtils.isEmpty(purchaseData) && purchaseData.equals(googlePurchaseData)
                && System.currentTimeMillis() - mLastClick < mClickInterval) {
            LLog.d("GooglePayHandler", "repeat order filter");
            return;
        }
        // The filter state is updated before the listener check, so a call with a null listener
        // still blocks repeats.
        googlePurchaseData = purchaseData;
        mLastClick = System.currentTimeMillis();
        if (payRequestListener != null) {
            sendHttpsRequest(327,
                    Constants.HttpsConstants.CMD_FILE_MAP.get(327),
                    attrs, null, payRequestListener);
        }
    }

    public void getProductType(Map<String, String> attrs, HttpsEngine.HttpRequestListener payRequestListener) {
        if (payRequestListener != null) {
            sendHttpsRequest(328,
                    Constants.HttpsConstants.CMD_FILE_MAP.get(328),
                    attrs, null, payRequestListener);
        }
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs,
                             Bundle data, boolean bSuccess, int errorCode, JSONObject jsonObject) {
        // Responses for any other command id are ignored.
        if (cmd == 326
                || cmd == 327
                || cmd == 328) {
            notifyObservers(cmd, bSuccess, requestAttrs, errorCode, jsonObject);
        }
    }
}
