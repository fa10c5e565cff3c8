package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store side of Play Billing (no Play Store here): the product catalogue,
 * the billing country, the owned purchases and the key that signs them. Every purchase is
 * answered unpaid (user cancelled); only test code (BillingStandInForTests, among the tests) sets
 * it paid. ONLY TEST CODE calls setServiceAvailableForTests and reset. When paid, a flow makes a
 * purchase signed with SHA256withRSA; publicKeyBase64() gives the pay server stand-in the public
 * key to verify it.
 */
public final class BillingStandIn {
    static final Map<String, ProductDetails> CATALOGUE = new LinkedHashMap<>();
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static final KeyPair KEYS = keys();
    static volatile String countryCode = "US";
    static volatile boolean paid;
    static volatile boolean available = true;

    static {
        for (ProductDetails d : new ProductDetails[] {
                new ProductDetails("com.fendenia.gem60", "60 Gems", "A pouch of 60 gems", 990_000L, null),
                new ProductDetails("com.fendenia.gem300", "300 Gems", "A bag of 300 gems", 4_990_000L, null),
                new ProductDetails("com.fendenia.gem980", "980 Gems", "A chest of 980 gems", 14_990_000L, null),
                new ProductDetails("com.lilithgame.wrapper.t2.rew", "Reward Pack", "A reward pack", 990_000L, null),
                new ProductDetails("com.fendenia.monthcard", "Month Card", "Daily gems for a month", 4_990_000L,
                        "monthcard-offer-1")}) {
            CATALOGUE.put(d.getProductId(), d);
        }
    }

    private BillingStandIn() {
    }

    /** The billing country getBillingConfigAsync answers ("US" by default). */
    public static void setCountryCode(String code) { countryCode = code; }
    /** Tests only: false makes startConnection answer BILLING_UNAVAILABLE. */
    public static void setServiceAvailableForTests(boolean isAvailable) { available = isAvailable; }
    /** X.509 public key, Base64, of the purchase signatures. */
    public static String publicKeyBase64() { return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()); }

    /** Tests only: unpaid, available, country "US", nothing owned. */
    public static synchronized void reset() {
        paid = false;
        available = true;
        countryCode = "US";
        OWNED.clear();
    }

    static synchronized List<Purchase> buy(String packageName, BillingFlowParams params) {
        List<String> ids = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.products) ids.add(p.details.getProductId());
        Random r = new Random();
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                r.nextInt(10000), r.nextInt(10000), r.nextInt(10000), r.nextInt(100000)));
        json.put("packageName", packageName);
        json.put("productId", ids.get(0));
        json.put("productIds", new JSONArray(ids));
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", UUID.randomUUID().toString());
        if (params.accountId != null) json.put("obfuscatedAccountId", params.accountId);
        if (params.profileId != null) json.put("obfuscatedProfileId", params.profileId);
        json.put("quantity", 1);
        json.put("acknowledged", false);
        Purchase purchase = signed(new JSONObject(json).toString());
        OWNED.put(purchase.getPurchaseToken(), purchase);
        return new ArrayList<>(Collections.singleton(purchase));
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : OWNED.values()) {
            if (CATALOGUE.get(p.getProducts().get(0)).getProductType().equals(productType)) list.add(p);
        }
        return list;
    }

    static synchronized boolean consume(String token) {
        return OWNED.remove(token) != null;
    }

    static synchronized boolean acknowledge(String token) {
        Purchase p = OWNED.get(token);
        if (p != null) OWNED.put(token, signed(p.getOriginalJson().replace("\"acknowledged\":false", "\"acknowledged\":true")));
        return p != null;
    }

    private static Purchase signed(String json) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(KEYS.getPrivate());
            s.update(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.getEncoder().encodeToString(s.sign()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** From a fixed seed, so every class loader of this class holds the same key pair. */
    private static KeyPair keys() {
        try {
            SecureRandom seed = SecureRandom.getInstance("SHA1PRNG", "SUN");
            seed.setSeed("billing-stand-in".getBytes(StandardCharsets.UTF_8));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            generator.initialize(2048, seed);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
