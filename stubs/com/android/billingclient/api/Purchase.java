/*
 * Stand-in for Google Play Billing (not the library): an owned purchase, built from its
 * JSON (productId, purchaseToken, purchaseState holding a Purchase.PurchaseState value, and
 * acknowledged once acknowledged) and a signature.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    String productId() {
        return json.optString("productId");
    }

    String token() {
        return json.optString("purchaseToken");
    }

    Purchase acknowledged() {
        try {
            return new Purchase(new JSONObject(originalJson).put("acknowledged", true).toString(), signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
