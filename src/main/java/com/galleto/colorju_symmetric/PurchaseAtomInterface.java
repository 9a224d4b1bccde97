package com.galleto.colorju_symmetric;

/**
 * Empty marker interface; PurchaserAtom and PurchaseHistoryAtom implement it, and Purchaser holds one.
 */
public interface PurchaseAtomInterface {
}
