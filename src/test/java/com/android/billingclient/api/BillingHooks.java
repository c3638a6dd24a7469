/*
 * Test-only hooks into the billing stand-in: owned purchases and how the next launched flow ends.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public final class BillingHooks {
    /**
     * The owned list and the next flow result are static and outlive a test, so this empties the
     * list and makes the next flow end as USER_CANCELED with no purchases.
     */
    public static void reset() {
        BillingClient.owned.clear();
        nextFlow(BillingClient.BillingResponseCode.USER_CANCELED);
    }

    public static Purchase purchase(String productId, String token, int state) throws JSONException {
        // The JSON holds only productId, purchaseToken and purchaseState; the signature is "sig_"
        // plus the token, so token t2 gives sig_t2.
        String json = new JSONObject().put("productId", productId).put("purchaseToken", token).put("purchaseState", state).toString();
        return new Purchase(json, "sig_" + token);
    }

    public static Purchase own(String productId, String token, int state) throws JSONException {
        Purchase p = purchase(productId, token, state);
        BillingClient.owned.add(p);
        return p;
    }

    /** No purchases given means null purchases. */
    public static void nextFlow(int code, Purchase... purchases) {
        BillingClient.nextFlowCode = code;
        BillingClient.nextFlowPurchases = purchases.length == 0 ? null : Arrays.asList(purchases);
    }
}
