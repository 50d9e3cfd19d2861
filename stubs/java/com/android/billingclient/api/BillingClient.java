// Stand-in for Google Play Billing (com.android.billingclient.api): a store where nothing was ever bought; answers synchronously on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            resetForApplication(context.getApplicationContext());
            return new BillingClient(listener);
        }
    }

    /** The store's state: static, reset when a client is built for another Application (a new test). */
    private static final Object LOCK = new Object();
    private static Context lastApplication;
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    /** Not reset with the store, so a test may approve before the app builds its client. */
    private static boolean approveNext;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * FOR TESTS ONLY (the app never calls it): the next launchBillingFlow ends paid, with a purchased,
     * unacknowledged Purchase of its sku, instead of being cancelled.
     */
    public static void approveNextPurchaseForTest() {
        synchronized (LOCK) {
            approveNext = true;
        }
    }

    private static void resetForApplication(Context application) {
        synchronized (LOCK) {
            if (application != lastApplication) {
                owned.clear();
                history.clear();
                lastApplication = application;
            }
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /**
     * Does nothing, where the Play library closes its service connection; this stub also never
     * calls onBillingServiceDisconnected.
     */
    public void endConnection() {
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        // Every recorded purchase comes back, repeats included, where the Play library gives only
        // the latest purchase of each sku.
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (LOCK) {
            for (PurchaseHistoryRecord record : history) {
                if (record.skuType.equals(skuType)) {
                    records.add(record);
                }
            }
        }
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
    }

    /** Every requested sku is on sale. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.skuType));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /** Ends unpaid (USER_CANCELED, no purchases) unless a test approved this purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.skuDetails;
        Purchase purchase = null;
        synchronized (LOCK) {
            if (approveNext) {
                approveNext = false;
                purchase = new Purchase(skuDetails.getSku(), skuDetails.skuType, UUID.randomUUID().toString());
                owned.add(purchase);
                history.add(new PurchaseHistoryRecord(skuDetails.getSku(), skuDetails.skuType, System.currentTimeMillis()));
            }
        }
        // A cancel is both sent to the listener and returned here, where the Play library returns
        // only whether the flow opened and reports its outcome later through the listener.
        if (purchase == null) {
            BillingResult cancelled = new BillingResult(BillingResponseCode.USER_CANCELED);
            listener.onPurchasesUpdated(cancelled, null);
            return cancelled;
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        BillingResult ok = new BillingResult(BillingResponseCode.OK);
        listener.onPurchasesUpdated(ok, purchases);
        return ok;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // OK comes back even when no owned purchase has this token, where the Play store answers
        // with an error.
        synchronized (LOCK) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    /** The purchases owned now: approved ones of this type not yet consumed. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (LOCK) {
            for (Purchase purchase : owned) {
                if (purchase.skuType.equals(skuType)) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // As with acknowledgement, OK comes back even for a token that nothing owns.
        synchronized (LOCK) {
            for (int i = owned.size() - 1; i >= 0; i--) {
                if (owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(i);
                }
            }
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }
}
