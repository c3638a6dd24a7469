/*
 * Stand-in for Google Play Billing (not the library): the client, with billing 8's shapes. It
 * reads its products from the JSON catalogue file that the system property billing.catalog names,
 * nobody pays (a launched flow ends USER_CANCELED with no purchases), and it owns no purchases.
 * Only tests may add owned purchases or choose how the next flow ends, through the package-private
 * fields below. Every outcome is posted to the main looper, never given inside the call.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** The purchases the user owns, of either type. Empty unless a test adds one. */
    static final List<Purchase> owned = new ArrayList<>();
    /** How the next launched flow ends; each launch takes it and puts back the unpaid answer. */
    static int nextFlowCode = BillingResponseCode.USER_CANCELED;
    static List<Purchase> nextFlowPurchases;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    /** Set when the connection is reported, not when it is asked for. */
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(!ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /** Answers the catalogue's products that match both id and type; other ids are left out. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            List<ProductDetails> catalogue = catalogue();
            for (QueryProductDetailsParams.Product p : params.products) {
                ProductDetails d = product(catalogue, p.id, p.type);
                if (d != null) found.add(d);
            }
        }
        int code = code();
        main.post(() -> l.onProductDetailsResponse(result(code), new QueryProductDetailsResult(found)));
    }

    /**
     * Opens no screen: the launch is OK for catalogue products (a subscription needs one of its
     * offer tokens, else DEVELOPER_ERROR), and the flow then ends unpaid on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (params.products.isEmpty()) return result(BillingResponseCode.DEVELOPER_ERROR);
        for (BillingFlowParams.ProductDetailsParams p : params.products) {
            if (p.details.getSubscriptionOfferDetails() != null && !p.details.hasOffer(p.offerToken)) {
                return result(BillingResponseCode.DEVELOPER_ERROR);
            }
        }
        int code = nextFlowCode;
        List<Purchase> purchases = nextFlowPurchases;
        nextFlowCode = BillingResponseCode.USER_CANCELED;
        nextFlowPurchases = null;
        main.post(() -> listener.onPurchasesUpdated(result(code), purchases));
        return result(BillingResponseCode.OK);
    }

    /** The owned purchases, pending ones included, whose catalogue product has the asked type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        if (ready && !owned.isEmpty()) {
            List<ProductDetails> catalogue = catalogue();
            for (Purchase p : owned) if (product(catalogue, p.productId(), params.type) != null) found.add(p);
        }
        int code = code();
        main.post(() -> l.onQueryPurchasesResponse(result(code), found));
    }

    /** Removes the owned purchase with that token; an unknown token gives ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = find(params.token);
        owned.remove(p);
        int code = !ready ? code() : p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onConsumeResponse(result(code), params.token));
    }

    /** Marks the owned purchase with that token acknowledged; it stays owned. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = find(params.token);
        if (p != null) owned.set(owned.indexOf(p), p.acknowledged());
        int code = !ready ? code() : p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onAcknowledgePurchaseResponse(result(code)));
    }

    private int code() {
        return ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    private Purchase find(String token) {
        if (ready) {
            for (Purchase p : owned) if (p.token().equals(token)) return p;
        }
        return null;
    }

    private static ProductDetails product(List<ProductDetails> catalogue, String id, String type) {
        for (ProductDetails d : catalogue) {
            if (d.getProductId().equals(id) && d.getProductType().equals(type)) return d;
        }
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.USER_CANCELED ? "stand-in: nobody pays" : "");
    }

    /** Read anew on each query, so the file can change between calls. */
    private static List<ProductDetails> catalogue() {
        String path = System.getProperty("billing.catalog");
        if (path == null) throw new IllegalStateException("billing stand-in: system property billing.catalog is not set");
        try {
            JSONArray a = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            List<ProductDetails> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(new ProductDetails(a.getJSONObject(i)));
            return list;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing stand-in: cannot read catalogue " + path, e);
        }
    }
}
