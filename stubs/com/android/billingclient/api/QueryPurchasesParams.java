/*
 * Stand-in for Google Play Billing (not the library): which type of owned purchases to
 * query (a BillingClient.ProductType).
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String type;

    private QueryPurchasesParams(String type) {
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String type;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            type = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(type);
        }
    }
}
