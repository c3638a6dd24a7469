/*
 * Gson-mapped description of one store product as requestProduct reports it: type 0 for a
 * one-time product with its price in micros, type 2 for a subscription whose price carries its
 * offers as JSON.
 */
package com.norrerio.onesdk;

import com.google.gson.annotations.Expose;

public class ProductInfo {
    @Expose
    private String productId;
    @Expose
    private int productType;
    @Expose
    private String price;
    @Expose
    private long priceAmountMicros;
    @Expose
    private String priceCurrencyCode;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private String sdkType;

    public ProductInfo(String productId, int productType, String price, long priceAmountMicros, String priceCurrencyCode, String name, String description) {
        this(productId, productType, price, name, description);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public ProductInfo(String productId, int productType, String price, String name, String description) {
        this.productId = productId;
        this.productType = productType;
        this.price = price;
        this.name = name;
        this.description = description;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }
}
