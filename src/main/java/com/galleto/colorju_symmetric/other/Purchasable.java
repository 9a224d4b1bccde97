/*
 * purchase and checkOldPurchases both take a PurchaseListener on each call.
 */
package com.galleto.colorju_symmetric.other;

public interface Purchasable {
    void purchase(PurchaseListener purchaseListener);

    void checkOldPurchases(PurchaseListener purchaseListener);
}
