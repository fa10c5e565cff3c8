package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Stand-in for Play Billing's ProductDetails: one product of BillingStandIn's catalogue (USD). */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    /** A one-time product when offerToken is null, else a subscription with that one offer. */
    ProductDetails(String id, String name, String description, long micros, String offerToken) {
        this.productId = id;
        this.productType = offerToken == null ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
        this.name = name;
        this.description = description;
        this.oneTime = offerToken == null ? new OneTimePurchaseOfferDetails(micros) : null;
        this.offers = offerToken == null ? null
                : Collections.singletonList(new SubscriptionOfferDetails(offerToken, new PricingPhase(micros)));
    }

    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    /** The name followed by the app's name, as Play shows it. */
    public String getTitle() { return name + " (Ursa)"; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTime; }
    /** Null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return offers; }

    @Override
    public String toString() { return "ProductDetails{" + productId + ", " + productType + "}"; }

    /** The price of a one-time product or of a subscription's pricing phase. */
    abstract static class Price {
        private final long micros;

        Price(long micros) { this.micros = micros; }
        public String getFormattedPrice() { return String.format(Locale.US, "$%.2f", micros / 1e6); }
        public long getPriceAmountMicros() { return micros; }
        public String getPriceCurrencyCode() { return "USD"; }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(long micros) { super(micros); }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases phases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.phases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() { return offerToken; }
        public PricingPhases getPricingPhases() { return phases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) { this.list = list; }
        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(long micros) { super(micros); }
    }
}
