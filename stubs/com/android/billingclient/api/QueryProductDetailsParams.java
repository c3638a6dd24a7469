/*
 * Stand-in for Google Play Billing (not the library): the products (id and type) a
 * details query asks for.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products = new ArrayList<>();

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            products = new ArrayList<>(productList);
            return this;
        }

        /**
         * Accepts an empty or mixed-type list, where the library's build throws
         * IllegalArgumentException; here the query just finds nothing, or matches of each type.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        final String id;
        final String type;

        private Product(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String id;
            private String type;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                id = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                type = productType;
                return this;
            }

            public Product build() {
                return new Product(id, type);
            }
        }
    }
}
