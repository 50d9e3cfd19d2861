// Stand-in for Google Play Billing (com.android.billingclient.api): an item on sale.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    final String skuType;

    SkuDetails(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public String getSku() {
        return sku;
    }
}
