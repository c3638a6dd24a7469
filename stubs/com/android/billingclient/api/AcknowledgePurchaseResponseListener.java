/*
 * Stand-in for Google Play Billing (not the library): the answer to an acknowledge.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
