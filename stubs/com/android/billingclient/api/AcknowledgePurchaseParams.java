/*
 * Stand-in for Google Play Billing (not the library): which purchase to acknowledge, by its
 * token.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String token;

    private AcknowledgePurchaseParams(String token) {
        this.token = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String token;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            token = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(token);
        }
    }
}
