// Stand-in for Google Play Billing 3.x (not served here), which needs the Play Store. It keeps the
// purchases of this phone in the app's own preferences: none, unless a test puts one there with
// putPurchase. A purchase flow ends unpaid (the person does not pay), unless that purchase is
// there. Answers come later on the main thread, as Play's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int OK = 0;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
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

        /**
         * Builds even when enablePendingPurchases was not called, unlike Play Billing 3.x, whose
         * build then throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);
    private final SharedPreferences purchases;
    private final PurchasesUpdatedListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.purchases = store(context);
        this.listener = listener;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * For tests only: the person has bought sku, not yet acknowledged.
     */
    public static void putPurchase(Context context, String sku) {
        store(context).edit().putBoolean(sku, false).commit();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainThread.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    /**
     * Does nothing here, unlike Play Billing, which closes its service connection.
     */
    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.skus) details.add(new SkuDetails(sku));
        mainThread.post(new Runnable() {
            public void run() {
                responseListener.onSkuDetailsResponse(OK, details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        mainThread.post(new Runnable() {
            public void run() {
                if (purchases.contains(sku)) {
                    List<Purchase> bought = new ArrayList<Purchase>();
                    bought.add(new Purchase(sku, purchases.getBoolean(sku, false)));
                    listener.onPurchasesUpdated(OK, bought);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return OK;
    }

    /**
     * The SKU type is ignored and every stored SKU comes back, unlike Play Billing, which lists
     * only purchases of the given type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<Purchase>();
        for (String sku : purchases.getAll().keySet()) list.add(new Purchase(sku, purchases.getBoolean(sku, false)));
        return new Purchase.PurchasesResult(BillingResponseCode.OK, list);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener responseListener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<PurchaseHistoryRecord>();
        // Gives one empty record for each stored SKU, with none of the SKU, token or time that
        // Play Billing's records carry.
        for (int i = 0; i < purchases.getAll().size(); i++) records.add(new PurchaseHistoryRecord());
        mainThread.post(new Runnable() {
            public void run() {
                responseListener.onPurchaseHistoryResponse(OK, records);
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        mainThread.post(new Runnable() {
            public void run() {
                purchases.edit().putBoolean(Purchase.skuOf(params.purchaseToken), true).commit();
                responseListener.onAcknowledgePurchaseResponse(OK);
            }
        });
    }
}
