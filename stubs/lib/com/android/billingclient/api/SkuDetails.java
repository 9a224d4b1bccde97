// Stand-in for Google Play Billing 3.x (not served here). See BillingClient.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * The stand-in has no price list.
     */
    public String getPrice() {
        return "";
    }
}
