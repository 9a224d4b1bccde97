package com.galleto.colorju_symmetric;

/**
 * Empty interface with no methods; nothing implements it here.
 */
public interface PurchaseAtomInterface {
}
