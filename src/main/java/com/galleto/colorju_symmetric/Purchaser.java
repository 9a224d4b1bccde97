/*
 * Allows only one billing session at a time. purchase starts a buy through PurchaserAtom, and
 * checkOldPurchases starts a restore through PurchaseHistoryAtom. While the wait flag is set,
 * either request only shows a toast and returns. The running session clears the flag by calling
 * onDisconnect from its dispose.
 */
package com.galleto.colorju_symmetric;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.galleto.colorju_symmetric.other.Purchasable;
import com.galleto.colorju_symmetric.other.PurchaseListener;

public class Purchaser implements Purchasable
{
    private final Activity activity;
    /**
     * Holds the latest session; it is replaced, not cleared, when a new one starts.
     */
    private PurchaseAtomInterface purchaseAtomInterface=null;
    /**
     * True from the start of a session until that session calls onDisconnect.
     */
    private boolean wait = false;

    Purchaser(Activity activity)
    {
        this.activity = activity;
    }


    @Override
    public void purchase(PurchaseListener purchaseListener) {
        if(wait)
        {
            System.err.println("wait.. 1");
                activity. runOnUiThread(new Runnable() {public void run() {
                    Toast toast= Toast.makeText(activity, "Wait", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);toast.show();
                }});
            return;
        }
        // The flag is set before the session is built because its constructor starts connecting at
        // once, and its callbacks may call onDisconnect.
        wait =true;
        purchaseAtomInterface = new PurchaserAtom(this,activity,purchaseListener);
    }

    @Override
    public void checkOldPurchases(PurchaseListener purchaseListener) {
        if(wait)
        {
            System.err.println("wait.. 2");
            activity. runOnUiThread(new Runnable() {public void run() {
                Toast toast= Toast.makeText(activity, "Wait 2", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);toast.show();
            }});
            return;
        }
        wait =true;
        purchaseAtomInterface = new PurchaseHistoryAtom(this,activity,purchaseListener);
    }

    public void onDisconnect()
    {
        System.err.println("Purchaser.onDisconnect");

        wait=false;
    }
}
