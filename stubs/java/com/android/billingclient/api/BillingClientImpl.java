// Stand-in for the Play Billing 2.x client implementation: answers from a local store.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class BillingClientImpl extends BillingClient {

    /** Price text the store shows for every product it lists. */
    static String catalogPrice = "$4.99";

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    BillingClientImpl(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        // The connection always succeeds on the next main-looper turn here; the real client binds
        // to the Play service, which can fail or disconnect.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, catalogPrice));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * The purchase sheet opens (OK). Without purchases set by tests the store then reports the
     * purchase as not made (ERROR, no purchases); otherwise it delivers those purchases.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The params and the user's choice play no part; only ownedByTests decides the outcome,
        // unlike the real purchase UI.
        final List<Purchase> owned = new ArrayList<>(ownedByTests);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener == null) {
                    return;
                }
                if (owned.isEmpty()) {
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), null);
                } else {
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), owned);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * skuType is ignored; the library returns history only for the given type.
     */
    @Override
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : ownedByTests) {
            records.add(new PurchaseHistoryRecord(purchase.getSku()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
            }
        });
    }
}
