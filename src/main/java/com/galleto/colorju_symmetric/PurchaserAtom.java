/*
 * Runs one purchase of the premium in-app item. The constructor connects the billing client. On OK
 * setup, queryPurchases asks for the sku details of the premium id, processPurchases picks the
 * matching entry, and showPayPopup launches the billing flow on the UI thread. The result arrives
 * in onPurchasesUpdated, which passes each purchase to handlePurchase to notify the listener and
 * acknowledge it. Setup failure, a missing product, cancellation, error codes and finished
 * handling all end in dispose, which closes the connection and tells the Purchaser the session is
 * over.
 */
package com.galleto.colorju_symmetric;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.other.PurchaseListener;

import java.util.ArrayList;
import java.util.List;

public class PurchaserAtom implements PurchasesUpdatedListener, Disposable, PurchaseAtomInterface {
    /**
     * Shared with PurchaseHistoryAtom, which matches restored purchases against the same id.
     */
    static final String PREMIUM_INAPP_ID = "premium";
    private final Activity activity;
    private final BillingClient billingClient;
    private final PurchaseListener purchaseListener;
    private final Purchaser purchaser;


    PurchaserAtom(Purchaser purchaser, Activity activity, PurchaseListener purchaseListener) {
        this.purchaser = purchaser;
        this.activity = activity;
        this.purchaseListener = purchaseListener;
        System.err.println("Purchasing..");

        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // OK proceeds to the product query. BILLING_UNAVAILABLE additionally shows a
                // toast, and every non-OK code disposes the session.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    queryPurchases();// The BillingClient is ready.
                else {
                    System.err.println("billingResult.getDebugMessage() 1:" + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        makeToast("Billing Unavailable");
                    }
                    dispose();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.err.println("billing client disconnected 1");
                dispose();
            }
        });

    }

    private void queryPurchases() {
        List<String> purchaseIDS = new ArrayList<String>();
        purchaseIDS.add(PREMIUM_INAPP_ID);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(purchaseIDS).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                processPurchases(billingResult, skuDetailsList);
            }
        });
    }

    /**
     * A product is taken only when the response is OK and the list contains the premium id; the
     * first match wins.
     */
    private void processPurchases(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        SkuDetails product = null;
        // if billing is OK and product list isn't null
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            for (SkuDetails sd : skuDetailsList) {
                // retrieve the product id and the price for the product
                String id = sd.getSku();
                String price = sd.getPrice();

                if (PREMIUM_INAPP_ID.equals(id)) {
                    product = sd;
                    break;
                }
            }
        }
        // With no product, SERVICE_UNAVAILABLE and ERROR get hints for the user. Other codes,
        // including OK with an empty list, are only logged, and the session ends.
        if (product == null) {
            System.err.println("billingResult.getResponseCode() 4-23-10:55:" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                makeToast("Service Unavailable, Check Internet");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                makeToast("Error, Check Internet");
            }
            dispose();
        } else showPayPopup(product);
    }

    private void showPayPopup(final SkuDetails skuDetails) {
        // launchBillingFlow is posted to the UI thread because it opens the purchase screen over
        // the activity. The session then stays open until onPurchasesUpdated reports.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a non-null list handles every purchase. OK with a null list falls through to the
        // last branch and disposes.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {// process all the purchases;
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            System.err.println("billingResult.getResponseCode() 1:" + billingResult.getResponseCode());
            dispose();
        }// Handle an error caused by a user cancelling the purchase flow.
        else {// Handle any other error codes.
            // The already-owned code means an earlier purchase exists, so the toasts ask for a
            // restart instead of a new buy.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) { //already bought
                makeToast("Already bought");
                makeToast("Restart app while connected to Internet");
            }
            System.err.println("billingResult.getResponseCode() 2:" + billingResult.getResponseCode());
            dispose();
        }
    }

    /**
     * For a PURCHASED item the listener fires before acknowledgement, so premium is granted
     * whatever the acknowledge result. An already acknowledged purchase disposes at once. Any
     * other state, such as pending, shows a toast and disposes.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            purchaseListener.onPurchase();
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        makeToast("acknowledged...");
                        System.err.println("acknowledged...");
                        System.err.println("billingResult.getDebugMessage() 2:" + billingResult.getDebugMessage());
                        dispose();
                    }
                });
            } else dispose();
            // These toasts are queued right after the acknowledge request is sent, so they do not
            // wait for its result.
            makeToast("You are Premium");
            makeToast("Thank you");
        } else {
            makeToast("not purchased");
            dispose();
        }
    }

    void makeToast(final String string) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, string, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public void dispose() {
        // Closes the connection and clears the Purchaser's wait flag so another purchase or
        // history check can start.
        billingClient.endConnection();
        purchaser.onDisconnect();
    }
}
