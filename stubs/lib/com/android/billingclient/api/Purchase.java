// Stand-in for Google Play Billing 3.x (not served here). See BillingClient.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private static final String TOKEN_PREFIX = "stand-in-token:";
    private final String sku;
    private final boolean acknowledged;

    Purchase(String sku, boolean acknowledged) {
        this.sku = sku;
        this.acknowledged = acknowledged;
    }

    static String skuOf(String purchaseToken) {
        return purchaseToken.substring(TOKEN_PREFIX.length());
    }

    public String getSku() {
        return sku;
    }

    /**
     * Only bought purchases are kept, so each one is purchased.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * The token is built from the SKU alone, so one SKU always gets the same token, unlike Play
     * Billing's per-purchase tokens.
     */
    public String getPurchaseToken() {
        return TOKEN_PREFIX + sku;
    }
}
