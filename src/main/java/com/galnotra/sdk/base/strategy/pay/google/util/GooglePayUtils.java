package com.galnotra.sdk.base.strategy.pay.google.util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Helpers of the Google pay flow: orders from product details and purchases, and their JSON for reports. */
public class GooglePayUtils {
    /** The confirmation of a purchase just made (the pay flow waits for it). */
    public static final int TYPE_BUY_CONFIRM = 1;
    /** The confirmation of purchases found unhandled. */
    public static final int TYPE_REFRESH_CONFIRM = 2;

    public static boolean isPurchaseNotEmpty(List<Purchase> purchases) {
        return purchases != null && !purchases.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Puts the first purchase of the order's product (signed data, signature, Play order id,
     * purchase token) on the order; false when none is of that product.
     */
    public static boolean updatePayGoogleOrder(List<Purchase> purchases, GoogleOrder order) {
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.getProducts().contains(order.getProductId())) {
                order.setSignData(purchase.getOriginalJson());
                order.setSign(purchase.getSignature());
                order.setGoogleOrderId(purchase.getOrderId());
                order.setPurchaseToken(purchase.getPurchaseToken());
                return true;
            }
        }
        return false;
    }

    /** The offer token of the offer whose cheapest pricing phase is cheapest; null without offers. */
    public static String getLeastPricedOfferToken(List<ProductDetails.SubscriptionOfferDetails> offers) {
        String token = null;
        long least = Long.MAX_VALUE;
        for (ProductDetails.SubscriptionOfferDetails offer : offers == null
                ? new ArrayList<ProductDetails.SubscriptionOfferDetails>() : offers) {
            long price = leastPhase(offer).getPriceAmountMicros();
            if (price < least) {
                least = price;
                token = offer.getOfferToken();
            }
        }
        return token;
    }

    private static ProductDetails.PricingPhase leastPhase(ProductDetails.SubscriptionOfferDetails offer) {
        ProductDetails.PricingPhase least = null;
        for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
            if (least == null || phase.getPriceAmountMicros() < least.getPriceAmountMicros()) {
                least = phase;
            }
        }
        return least;
    }

    /**
     * Fills the order from Play's details (type, title, description, price: one-time goods, or the
     * cheapest offer of a subscription) and adds it to out.
     */
    public static void updateGoogleDetailList(String skuType, int from, String productId, String productType,
                                              GoogleOrder order, ProductDetails details, ArrayList<GoogleOrder> out) {
        order.setProductId(productId);
        order.setProductType(productType);
        order.setTitle(details.getTitle());
        order.setDescription(details.getDescription());
        if (BillingClient.ProductType.INAPP.equals(productType) && details.getOneTimePurchaseOfferDetails() != null) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            order.setDisposableGoods(new DisposableGoods(1, offer.getPriceAmountMicros(), offer.getPriceCurrencyCode()));
        } else if (isNotEmpty(details.getSubscriptionOfferDetails())) {
            String token = getLeastPricedOfferToken(details.getSubscriptionOfferDetails());
            for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
                if (offer.getOfferToken().equals(token)) {
                    ProductDetails.PricingPhase phase = leastPhase(offer);
                    order.setSubPurchaseGoods(new SubPurchasedGoods(1, phase.getPriceAmountMicros(), phase.getPriceCurrencyCode()));
                }
            }
        }
        out.add(order);
    }

    public static JsonObject getGoogleOrderJsonObject(GoogleOrder order) {
        JsonObject json = new JsonObject();
        json.addProperty("product_id", order.getProductId());
        json.addProperty("product_type", order.getProductType());
        json.addProperty("order_id", order.getLilithOrderId());
        json.addProperty("plat_serial", order.getGoogleOrderId());
        json.addProperty("status", order.getLilithOrderStatus());
        return json;
    }

    public static String getOrderListJsonArray(List<GoogleOrder> orders) {
        JsonArray array = new JsonArray();
        for (GoogleOrder order : orders) {
            array.add(getGoogleOrderJsonObject(order));
        }
        return array.toString();
    }
}
