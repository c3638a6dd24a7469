/*
 * Stand-in for Google Play Billing (not the library): the answer to a consume, with the
 * purchase token.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
