/*
 * Single-method callback that Purchasable's methods take as their argument.
 */
package com.galleto.colorju_symmetric.other;

public interface PurchaseListener {
    void onPurchase();
}
