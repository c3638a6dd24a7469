/*
 * Stand-in for Google Play Billing (not the library): the answer to a product details
 * query, in billing 8's form.
 */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult);
}
