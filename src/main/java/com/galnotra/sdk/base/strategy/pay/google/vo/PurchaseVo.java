package com.galnotra.sdk.base.strategy.pay.google.vo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay server's reply about purchases (327 confirm, 328 product type): an entry per order, and
 * the skus of the goods waiting for the user to consume.
 */
public class PurchaseVo {
    @SerializedName("orders")
    private List<PurchaseOrder> orders;
    @SerializedName("goods")
    private List<String> goods;

    /** The reply's data; empty lists for a missing one. */
    public static PurchaseVo parse(JSONObject data) {
        PurchaseVo vo = data == null ? null : new Gson().fromJson(data.toString(), PurchaseVo.class);
        return vo == null ? new PurchaseVo() : vo;
    }

    public List<PurchaseOrder> getOrders() {
        return orders == null ? new ArrayList<>() : orders;
    }

    public List<String> getGoods() {
        return goods == null ? new ArrayList<>() : goods;
    }

    /** One order: store status (0 delivered), confirm status (0 confirmed before), its product and price. */
    public static class PurchaseOrder {
        @SerializedName("store_status")
        private int storeStatus = -1;
        @SerializedName("confirm_status")
        private int confirmStatus = -1;
        @SerializedName("product_id")
        private String productId;
        @SerializedName("product_type")
        private String productType;
        @SerializedName("order_id")
        private String orderId;
        @SerializedName("micro_price")
        private String microPrice;

        public int getStoreStatus() {
            return storeStatus;
        }

        public int getConfirmStatus() {
            return confirmStatus;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getMicroPrice() {
            return microPrice;
        }
    }
}
