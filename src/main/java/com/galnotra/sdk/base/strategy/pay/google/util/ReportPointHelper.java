/*
 * Sends payment diagnostics to the logging backend: lists of Google orders, purchase errors,
 * product queries, pay request outcomes and the local price cache. Each method builds a string or
 * key-value map and hands it to LLog. Each method also catches any exception, so a failed report
 * never reaches the payment flow that called it.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.common.util.LLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportPointHelper {

  /**
   * These are the tags passed to reportPurchasePoint; only TAG_ACKED_ORDERS changes the shape of
   * the report.
   */
  public static final String TAG_NEED_ACK_ORDERS = "need_ack_orders";
  public static final String TAG_ACK_ORDER_FAILED = "ack_order_failed";
  public static final String TAG_ACKED_ORDERS = "acked_orders";

  /**
   * Nothing is sent for a null or empty list. For acked orders, each order is sorted by status 0
   * versus any other status. For example, statuses 0, 0 and 5 give count 3, success_count 2, two
   * success entries and one failed entry. Other tags send the whole list under orders.
   */
  public static void reportPurchasePoint(String tag, List<GoogleOrder> orders) {
    try {
      if (GooglePayUtils.isNotEmpty(orders)) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("count", String.valueOf(orders.size()));

        if (tag.contentEquals(TAG_ACKED_ORDERS)) {
          JsonArray successJsonArray = new JsonArray();
          JsonArray failedJsonArray = new JsonArray();
          int successNum = 0;

          for (GoogleOrder order : orders) {
            JsonObject googleOrderJsonObject = GooglePayUtils.getGoogleOrderJsonObject(order);
            if (order.getLilithOrderStatus() == 0) {
              successNum++;
              successJsonArray.add(googleOrderJsonObject);
            } else {
              failedJsonArray.add(googleOrderJsonObject);
            }
          }

          hashMap.put("success_count", String.valueOf(successNum));
          hashMap.put("success_orders", successJsonArray.toString());
          hashMap.put("failed_orders", failedJsonArray.toString());
        } else {
          hashMap.put("orders", GooglePayUtils.getOrderListJsonArray(orders));
        }

        LLog.d("AliLogTrackInteriorManager reportPurchasePoint >> ", hashMap.toString());
        LLog.uploadLogWithParams(tag, "Payment", hashMap, true);
      }
    } catch (Exception e) {
      LLog.e("reportConsumePoint", e.toString());
    }
  }

  public static void reportPurchaseFailedPoint(String tag, int errorCode, String errorInfo) {
    try {
      // A report with an empty errorInfo is dropped silently, whatever the error code.
      if (!TextUtils.isEmpty(errorInfo)) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("error_info", errorInfo);
        hashMap.put("error_code", String.valueOf(errorCode));
        LLog.uploadLogWithParams(tag, "Payment", hashMap, true);
      }
    } catch (Exception e) {
      LLog.e("purchaseFailedPoint", e.toString());
    }
  }

  /**
   * 上报拉起商品信息
   */
  public static void reportQueryItems(String logTag, String skuType, String[] productIds) {
    try {
      StringBuilder build = new StringBuilder();
      build.append("skuType=").append(skuType);
      // A null product id array is written as the text null instead of failing.
      build.append(" productIds=").append(productIds == null ? "null" : Arrays.asList(productIds));
      LLog.reportTraceLog(logTag, "queryItems start >> " + build.toString());
    } catch (Exception e) {
      LLog.re(logTag, "google_pay_manager_query_items_v5 fail", e);
    }
  }

  /**
   * 上报商品请求开通相关信息
   */
  public static void reportPayRequest(String logTag, String skuType, boolean success, int mCmd,
      int from, int payType, String response) {
    try {
      StringBuilder build = new StringBuilder();
      // An empty skuType or response is written as null, so the log line keeps every field.
      build.append("skuType=").append(TextUtils.isEmpty(skuType) ? "null" : skuType);
      build.append(" from=").append(from);
      build.append(" payType=").append(payType);
      build.append(" mCmd=").append(mCmd);
      build.append(" response=").append(TextUtils.isEmpty(response) ? "null" : response);
      // A success goes out as a trace log, while a failure goes through LLog.re.
      if (success) {
        LLog.reportTraceLog(logTag, "pay_request_success >> " + build.toString());
      } else {
        LLog.re(logTag, "pay_request_failed >> " + build.toString());
      }
    } catch (Exception e) {
      LLog.re(logTag, "pay_request thread fail", e);
    }
  }

  /**
   * 上报本地缓存ooap的商品信息
   */
  public static void reportOOAPCache(String logTag, Map<String, GoogleOrder> mPriceCache) {
    // A null or empty cache sends nothing. Each entry appends its product id, and its order only
    // when that order is not null, to one shared builder that is reported after every entry.
    try {
      if (mPriceCache != null && !mPriceCache.isEmpty()) {
        StringBuilder build = new StringBuilder();
        build.append(" ooap cache size=").append(mPriceCache.size());
        for (Map.Entry<String, GoogleOrder> entry : mPriceCache.entrySet()) {
          String productId = entry.getKey();
          GoogleOrder order = entry.getValue();
          build.append(" productId= ").append(TextUtils.isEmpty(productId) ? "null" : productId);
          if (order != null) {
            build.append(" 缓存的ooap商品 order= ").append(order);
          }
          LLog.reportTraceLog(logTag, "reportOOAPCache start >> " + build.toString());
        }
      }

    } catch (Exception e) {
      LLog.re(logTag, "reportOOAPCache fail", e);
    }
  }
}
