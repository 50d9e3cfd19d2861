// Stand-in for Google Play Billing (com.android.billingclient.api): a past purchase of one sku.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {

    private final String sku;
    final String skuType;
    private final long purchaseTime;

    PurchaseHistoryRecord(String sku, String skuType, long purchaseTime) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    /** Milliseconds since 1970. */
    public long getPurchaseTime() {
        return purchaseTime;
    }
}
