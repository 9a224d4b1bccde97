/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.galleto.colorju_symmetric.other;

public class MyPurchaseSystem{
}
