// Stand-in for Google Play Billing (com.android.billingclient.api): told how a launched purchase ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
