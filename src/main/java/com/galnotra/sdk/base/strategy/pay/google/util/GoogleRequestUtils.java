/*
 * Builds the form parameters for payment server requests from Google Play orders and purchases,
 * and copies the status, ids, types and prices the server returns back onto local GoogleOrder
 * objects. Every request builder starts from wrapPayRequestCommonParams, which merges preset PAY
 * data, passes it through the shared HTTPS request wrapper and then sets fixed device and payment
 * keys. The builder then adds its order fields on top, and per-order lists are serialized as one
 * JSON array string under data. The update methods match server entries to local orders by product
 * id and change those orders in place, so callers see the changes through their own references.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.vo.PurchaseVo;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleRequestUtils {

  /**
   * Builds the parameters for requesting a server order id for one order; with a null order only
   * the common parameters are returned.
   */
  public static Map<String, String> getGetLilithOrderIdCommonParams(GoogleOrder order,
      String isDebug) {
    Map<String, String> params = wrapPayRequestCommonParams(null, isDebug);
    if (order != null) {
      params.put("context", order.getExt());
      params.put("product_type", order.getProductType());
      params.put("product_id", order.getProductId());
      // An empty description or title is sent as a single space, so body and subject are never
      // empty strings.
      params.put("body", TextUtils.isEmpty(order.getDescription()) ? " " : order.getDescription());
      params.put("subject", TextUtils.isEmpty(order.getTitle()) ? " " : order.getTitle());
      // product type value 2 is a subscription, which carries no price here
      if (order.getProductTypeValue() == 2) {
        params.put("currency", "");
      } else {
        DisposableGoods disposableGoods = order.getDisposableGoods();
        String priceCurrencyCode = disposableGoods.getPriceCurrencyCode();
        // Prices travel as integer micros with exponent 6, so an amount of 990000 micros means
        // 0.99 in the given currency.
        params.put("total_fee", String.valueOf(disposableGoods.getPriceAmountMicros()));
        params.put("currency", priceCurrencyCode);
        params.put("exponent", "6");
      }

      // notify_area is left out entirely, rather than sent empty, when the order has none.
      if (!TextUtils.isEmpty(order.getNotifyArea())) {
        params.put("notify_area", order.getNotifyArea());
      }

    }

    return params;
  }

  /**
   * A null or empty list gives just the common parameters with no data key. Each order becomes one
   * JSON object, and only inapp orders with goods attached also carry total_fee and currency; here
   * total_fee is a JSON number of micros rather than a string.
   */
  public static Map<String, String> getGetLilithPurchaseTypeCommonParams(
      List<GoogleOrder> orderList, String isDebug) {
    Map<String, String> params = wrapPayRequestCommonParams(null, isDebug);
    if (orderList != null && !orderList.isEmpty()) {
      JsonArray array = new JsonArray();
      for (GoogleOrder inOrder : orderList) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("product_id", inOrder.getProductId());
        jsonObject.addProperty("sign_data", inOrder.getSignData());
        jsonObject.addProperty("sign", inOrder.getSign());
        jsonObject.addProperty("product_type", inOrder.getProductType());
        jsonObject.addProperty("plat_serial", inOrder.getGoogleOrderId());
        if (inOrder.getProductType().contentEquals("inapp")) {
          DisposableGoods disposableGoods = inOrder.getDisposableGoods();
          if (disposableGoods != null) {
            jsonObject.addProperty("total_fee", disposableGoods.getPriceAmountMicros());
            jsonObject.addProperty("currency", disposableGoods.getPriceCurrencyCode());
          }
        }
        array.add(jsonObject);
      }
      params.put("data", array.toString());
    }
    return params;
  }

  /**
   * Has the same shape as the purchase-type request, but each entry carries the server order id
   * instead of price fields.
   */
  public static Map<String, String> getSendPurchaseConfirmParams(List<GoogleOrder> orderList,
      String isDebug) {
    Map<String, String> params = wrapPayRequestCommonParams(null, isDebug);
    if (GooglePayUtils.isNotEmpty(orderList)) {
      JsonArray array = new JsonArray();
      for (GoogleOrder inOrder : orderList) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sign_data", inOrder.getSignData());
        jsonObject.addProperty("sign", inOrder.getSign());
        jsonObject.addProperty("product_type", inOrder.getProductType());
        jsonObject.addProperty("order_id", inOrder.getLilithOrderId());
        jsonObject.addProperty("plat_serial", inOrder.getGoogleOrderId());
        array.add(jsonObject);
      }
      params.put("data", array.toString());
    }
    return params;
  }

  /**
   * Signature data comes from each Google Purchase, while product type, server order id and Google
   * order id come from the single lilithOrder, so every entry in the array repeats those three
   * values.
   */
  public static Map<String, String> getSendPayPurchaseParams(List<Purchase> purchases,
      GoogleOrder lilithOrder, String isDebug) {
    Map<String, String> params = wrapPayRequestCommonParams(null, isDebug);
    if (GooglePayUtils.isPurchaseNotEmpty(purchases)) {
      JsonArray array = new JsonArray();
      for (Purchase purchase : purchases) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sign_data", purchase.getOriginalJson());
        jsonObject.addProperty("sign", purchase.getSignature());
        jsonObject.addProperty("product_type", lilithOrder.getProductType());
        jsonObject.addProperty("order_id", lilithOrder.getLilithOrderId());
        jsonObject.addProperty("plat_serial", lilithOrder.getGoogleOrderId());
        array.add(jsonObject);
      }
      params.put("data", array.toString());
    }
    return params;
  }

  /**
   * Every caller passes null params, so each request starts from a fresh HashMap.
   */
  private static Map<String, String> wrapPayRequestCommonParams(Map<String, String> params,
      String testMode) {
    Map<String, String> additionalParams = PresetDataManager.INSTANCE.getPresetData(
        LLHLogPresetDataType.PAY);
    if (params == null) {
      params = new HashMap<>();
    }
    params.putAll(additionalParams);
    // The wrapper may return a different map, so its result is reassigned. The keys put afterwards
    // overwrite any same-named keys from preset data or from the wrapper.
    params =
        HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(params);
    // is_test carries the caller's isDebug string unchanged.
    params.put("is_test", testMode);
    params.put("idfa", "");
    params.put("is_simulator", String.valueOf(DeviceUtils.isEmulatorByDeviceCheck()));
    params.put("plat_type", "1");
    params.put("pay_type", "2");
    return params;
  }


  /**
   * Every local order whose product id matches a server entry takes that entry's store status. If
   * several server entries share a product id, the last one wins. Entries with an empty product id
   * are skipped, and a null local list makes this a no-op.
   */
  public static void updateGoogleOrdersStatus(List<PurchaseVo.PurchaseOrder> orders,
      List<GoogleOrder> ooapOrderList) {
    for (PurchaseVo.PurchaseOrder order : orders) {
      int orderType = order.getStoreStatus();
      String productId = order.getProductId();
      if (ooapOrderList != null) {
        for (GoogleOrder ooapOrder : ooapOrderList) {
          if (!TextUtils.isEmpty(productId) && ooapOrder.getProductId().contentEquals(productId)) {
            ooapOrder.setLilithOrderStatus(orderType);
          }
        }
      }
    }
  }

  /**
   * Copies the store status and micro price from one server entry onto the order. The price goes
   * to the disposable goods for type 1 and to the subscription goods otherwise, and it is dropped
   * when that goods object is null.
   */
  public static void updateBuyOrdersStatus(PurchaseVo.PurchaseOrder orders, GoogleOrder googleOrder) {
    if (googleOrder != null) {
      int orderType = orders.getStoreStatus();
      googleOrder.setLilithOrderStatus(orderType);
      // product type value 1 is a disposable item, anything else a subscription
      if (googleOrder.getProductTypeValue() == 1) {
        DisposableGoods disposableGoods = googleOrder.getDisposableGoods();
        if (disposableGoods != null) {
          disposableGoods.setPrice(orders.getMicroPrice());
        }
      } else {
        SubPurchasedGoods subPurchaseGoods = googleOrder.getSubPurchaseGoods();
        if (subPurchaseGoods != null) {
          subPurchaseGoods.setPrice(orders.getMicroPrice());
        }
      }
    }
  }


  /**
   * Matches server entries to local orders by product id, as updateGoogleOrdersStatus does, but
   * which status field is copied depends on responseType.
   */
  public static void updateGoogleOrders(List<PurchaseVo.PurchaseOrder> inAppOrdersList,
      List<GoogleOrder> ooapOrderList, int responseType) {
    if (ooapOrderList != null) {
      for (PurchaseVo.PurchaseOrder inAppOrder : inAppOrdersList) {
        String productId = inAppOrder.getProductId();
        String productType = inAppOrder.getProductType();
        String lilithOrderId = inAppOrder.getOrderId();
        for (GoogleOrder ooapOrder : ooapOrderList) {
          if (!TextUtils.isEmpty(productId) && ooapOrder.getProductId().contentEquals(productId)) {
            // 328 takes the confirm status, 327 the store status, anything else -1
            int orderType = -1;
            if (responseType == 328) {
              orderType = inAppOrder.getConfirmStatus();
            }
            if (responseType == 327) {
              orderType = inAppOrder.getStoreStatus();
            }
            ooapOrder.setLilithOrderStatus(orderType);
            // Product type and server order id are only overwritten when the server sent a
            // non-empty value, so existing local values survive a blank reply.
            if (!TextUtils.isEmpty(productType)) {
              ooapOrder.setProductType(productType);
            }
            if (!TextUtils.isEmpty(lilithOrderId)) {
              ooapOrder.setLilithOrderId(lilithOrderId);
            }
          }
        }
      }
    }

  }
}
