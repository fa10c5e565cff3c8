package com.android.billingclient.api;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing's BillingClient (no Play Store here), served by BillingStandIn (the
 * store side). Every answer comes on the main thread; a client not connected answers
 * SERVICE_DISCONNECTED.
 */
public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2,
                BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5,
                ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8, NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp", SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) { this.context = context; }
        public Builder enablePendingPurchases() { return this; }
        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        public BillingClient build() { return new BillingClient(context.getPackageName(), listener); }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    BillingClient(String packageName, PurchasesUpdatedListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }
    public boolean isReady() { return ready; }
    public void endConnection() { ready = false; }

    /** OK (then ready), or BILLING_UNAVAILABLE when a test made the service unavailable. */
    public void startConnection(BillingClientStateListener l) {
        MAIN.post(() -> {
            ready = BillingStandIn.available;
            l.onBillingSetupFinished(result(ready ? OK : BILLING_UNAVAILABLE));
        });
    }

    /** The catalogue's products among those asked (id and type must match); OK even if none. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        int code = code();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails d = BillingStandIn.CATALOGUE.get(p.productId);
            if (code == OK && d != null && d.getProductType().equals(p.productType)) found.add(d);
        }
        MAIN.post(() -> l.onProductDetailsResponse(result(code), found));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        int code = code();
        BillingConfig config = code == OK ? new BillingConfig(BillingStandIn.countryCode) : null;
        MAIN.post(() -> l.onBillingConfigResponse(result(code), config));
    }

    /**
     * OK when every product is in the catalogue; then the PurchasesUpdatedListener gets
     * USER_CANCELED with no purchases, or, once a test set it paid, OK with the new signed
     * purchase (ITEM_ALREADY_OWNED while a one-time one of it is unconsumed). A flow that cannot
     * start returns its error and the listener gets it too.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = code() != OK ? code() : params == null || params.products.isEmpty() ? DEVELOPER_ERROR : OK;
        for (int i = 0; code == OK && i < params.products.size(); i++) {
            if (!BillingStandIn.CATALOGUE.containsValue(params.products.get(i).details)) code = ITEM_UNAVAILABLE;
        }
        int answer = code != OK ? code : !BillingStandIn.paid ? USER_CANCELED
                : BillingStandIn.owned(ProductType.INAPP).stream().anyMatch(p -> p.getProducts()
                        .contains(params.products.get(0).details.getProductId())) ? ITEM_ALREADY_OWNED : OK;
        MAIN.post(() -> listener.onPurchasesUpdated(result(answer),
                answer == OK ? BillingStandIn.buy(packageName, params) : null));
        return result(code);
    }

    /** The owned, unconsumed purchases of the params' product type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        int code = code();
        List<Purchase> owned = code == OK ? BillingStandIn.owned(params.productType) : new ArrayList<>();
        MAIN.post(() -> l.onQueryPurchasesResponse(result(code), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int code = code() != OK ? code() : BillingStandIn.consume(params.purchaseToken) ? OK : ITEM_NOT_OWNED;
        MAIN.post(() -> l.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        int code = code() != OK ? code() : BillingStandIn.acknowledge(params.purchaseToken) ? OK : ITEM_NOT_OWNED;
        MAIN.post(() -> l.onAcknowledgePurchaseResponse(result(code)));
    }

    private int code() {
        return ready ? OK : SERVICE_DISCONNECTED;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
