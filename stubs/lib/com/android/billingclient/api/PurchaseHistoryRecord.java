// Stand-in for Google Play Billing 3.x (not served here). See BillingClient.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
}
