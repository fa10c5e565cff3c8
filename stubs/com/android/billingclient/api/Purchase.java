package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Play Billing's Purchase: read from its original JSON, which its signature signs. */
public final class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static final class AccountIdentifiers {
        private final String accountId;
        private final String profileId;

        AccountIdentifiers(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }

        public String getObfuscatedAccountId() { return accountId; }
        public String getObfuscatedProfileId() { return profileId; }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getOrderId() { return json.optString("orderId", null); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    /** JSON purchaseState 4 is pending; any other is purchased. */
    public int getPurchaseState() { return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED; }
    public boolean isAcknowledged() { return json.optBoolean("acknowledged", true); }
    public int getQuantity() { return json.optInt("quantity", 1); }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) products.add(ids.optString(i));
        if (ids == null && json.has("productId")) products.add(json.optString("productId"));
        return products;
    }

    /** Null when the flow set neither obfuscated id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String account = json.optString("obfuscatedAccountId", null);
        String profile = json.optString("obfuscatedProfileId", null);
        return account == null && profile == null ? null : new AccountIdentifiers(account, profile);
    }
}
