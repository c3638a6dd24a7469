/*
 * Stand-in for Google Play Billing (not the library): told how a launched purchase flow
 * ended, with its purchases (null when none).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
