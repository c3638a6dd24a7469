/*
 * Stand-in for Google Play Billing (not the library): one catalogue product, read from
 * its JSON entry: productId, type, name, title, description; a one-time product's price,
 * currency and micros; a subscription's offers (offerToken, offerId, basePlanId, tags, phases,
 * each phase with price, micros, currency, period, cycles, recurrence).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no equals of its own, unlike the library's, which compares the underlying JSON; since each
 * query rereads the catalogue, two queries give unequal objects for one product.
 */
public final class ProductDetails {
    private final JSONObject json;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    /**
     * Accepts an entry without productId or type, which then read as empty strings, where the
     * library's constructor throws IllegalArgumentException for an empty product id or type.
     */
    ProductDetails(JSONObject json) throws JSONException {
        this.json = json;
        boolean subs = BillingClient.ProductType.SUBS.equals(getProductType());
        oneTime = subs ? null : new OneTimePurchaseOfferDetails(json);
        offers = subs ? new ArrayList<>() : null;
        JSONArray a = subs ? json.getJSONArray("offers") : new JSONArray();
        for (int i = 0; i < a.length(); i++) offers.add(new SubscriptionOfferDetails(a.getJSONObject(i)));
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    /** Null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    boolean hasOffer(String offerToken) {
        for (SubscriptionOfferDetails o : offers) if (o.getOfferToken().equals(offerToken)) return true;
        return false;
    }

    /** The price that a one-time offer and a pricing phase both carry. */
    abstract static class Price {
        final JSONObject json;

        Price(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("price");
        }

        public long getPriceAmountMicros() {
            return json.optLong("micros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("currency");
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(JSONObject json) {
            super(json);
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject json;
        private final PricingPhases phases;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            this.json = json;
            phases = new PricingPhases(json.getJSONArray("phases"));
        }

        public String getOfferToken() {
            return json.optString("offerToken");
        }

        /** Null for a base plan's own offer. */
        public String getOfferId() {
            return json.isNull("offerId") ? null : json.optString("offerId");
        }

        public String getBasePlanId() {
            return json.optString("basePlanId");
        }

        public List<String> getOfferTags() {
            List<String> tags = new ArrayList<>();
            JSONArray a = json.optJSONArray("tags");
            for (int i = 0; a != null && i < a.length(); i++) tags.add(a.optString(i));
            return tags;
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();

        PricingPhases(JSONArray a) throws JSONException {
            for (int i = 0; i < a.length(); i++) list.add(new PricingPhase(a.getJSONObject(i)));
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(JSONObject json) {
            super(json);
        }

        /** ISO 8601, e.g. P1M. */
        public String getBillingPeriod() {
            return json.optString("period");
        }

        public int getBillingCycleCount() {
            return json.optInt("cycles");
        }

        /** 1 infinite, 2 finite, 3 non-recurring, as the library's RecurrenceMode. */
        public int getRecurrenceMode() {
            return json.optInt("recurrence");
        }
    }
}
