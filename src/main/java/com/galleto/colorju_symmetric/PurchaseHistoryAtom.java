/*
 * Restores a premium in-app item bought earlier. The constructor opens a billing connection. Once
 * setup reports OK, it asks for the purchase history, then scans the locally cached in-app
 * purchases for the premium id. A purchased match notifies the listener, shows thank-you toasts
 * and acknowledges the purchase if that has not been done yet. Every end path leads into dispose,
 * which closes the connection and calls back into the owning Purchaser so it clears its busy flag.
 * The wentToAcknowledge field records whether an acknowledgement is in flight, so the history
 * callback leaves disposal to the acknowledgement callback.
 */
package com.galleto.colorju_symmetric;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.other.PurchaseListener;

import java.util.List;

public class PurchaseHistoryAtom implements PurchaseAtomInterface,Disposable,PurchasesUpdatedListener {
    private final Activity activity;
    private final BillingClient billingClient;
    private final PurchaseListener purchaseListener;
    private final Purchaser purchaser;
    /**
     * Set from acknowledgePurchase's return value. It is true only when an acknowledge request was
     * sent; in that case the acknowledge callback, not the history callback, calls dispose.
     */
    private boolean wentToAcknowledge = false;


    PurchaseHistoryAtom(Purchaser purchaser, Activity activity, final PurchaseListener purchaseListener)
    {
        this.purchaser = purchaser;
        this.activity=activity;
        this.purchaseListener=purchaseListener;

        // The builder requires enablePendingPurchases before build. Registering this object as the
        // listener routes purchase updates to onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                // Only an OK setup continues to the history query. Any other code, or a dropped
                // service connection, ends the session through dispose so the Purchaser can accept
                // a new request.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                {
                    queryPurchases();
                }
                else{
                    System.err.println("history "+"billingResult.getDebugMessage() 1:" +billingResult.getDebugMessage());
                    dispose();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                System.err.println("billing client disconnected 2");
                dispose();
            }
        });

    }

    private void queryPurchases() {
        System.err.println("queryPurchases.. 2");
        // The history response and its record list are not inspected. The callback only marks the
        // point after which the cached purchase list from queryPurchases is read synchronously.
        billingClient.queryPurchaseHistoryAsync(  BillingClient.SkuType.INAPP    ,new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList)
            {
                Purchase.PurchasesResult queryResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    List<Purchase> purchases = queryResult.getPurchasesList();
                    if(purchases != null)
                    {
                        for(Purchase purchase: purchases)
                        {
                            // Only the premium item counts and other skus are skipped. A premium
                            // entry in a state other than PURCHASED, for example pending, is
                            // logged and the scan continues.
                            if(PurchaserAtom.PREMIUM_INAPP_ID.equals(purchase.getSku()))
                            {
                                if(purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED)
                                {
                                    System.err.println("purchased history found...");
                                    purchaseListener.onPurchase();
                                    makeToast("You are Premium");
                                    makeToast( "Thank you");
                                    // The loop stops at the first purchased premium entry, so the
                                    // listener fires at most once per query.
                                    wentToAcknowledge=acknowledgePurchase(purchase);
                                    break;
                                }
                                else
                                    System.err.println("queryPurchases item not purchased, sku : "+purchase.getSku()+", status : "+purchase.getPurchaseState());
                            }
                        }
                    }
                    else System.err.println("queryPurchases no items");
                }
                else
                {
                    System.err.println("queryPurchases error 1");
                }
                // An error code, a null list, no match or an already acknowledged purchase all
                // leave the flag false and end the connection here.
                if(!wentToAcknowledge)
                    dispose();
            }
        });

    }


    /**
     * Returns true only when an acknowledge request was actually sent. An already acknowledged
     * purchase returns false, so the caller disposes at once.
     */
    private boolean acknowledgePurchase(Purchase purchase) {
        if(!purchase.isAcknowledged() )
        {
            System.err.println("wentToAcknowledge...");
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // The callback disposes whatever the result code is; the result is only logged.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    makeToast("acknowledged...");
                    System.err.println("acknowledged...");
                    System.err.println("billingResult.getDebugMessage() 2:" +billingResult.getDebugMessage());
                    dispose();
                }
            });
            return true;
        }
        else System.err.println("alreadyAcknowledged...");
        return false;
    }

    /**
     * No billing flow is launched by this class, so updates arriving here are only logged and do
     * not affect the session.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        System.err.println("billingResult.getDebugMessage() 3:" +billingResult.getDebugMessage());
    }

    /**
     * Posts to the UI thread so it can be called from billing callbacks on any thread. The toast
     * is long and centred.
     */
    void makeToast(final String string)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast= Toast.makeText(activity, string, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }});
    }

    /**
     * Closes the billing connection and hands control back to the Purchaser, whose onDisconnect
     * clears its wait flag.
     */
    @Override
    public void dispose() {
        System.err.println("disposing PurchaseHistoryAtom...");
        billingClient.endConnection();
        purchaser.onDisconnect();
    }
}
