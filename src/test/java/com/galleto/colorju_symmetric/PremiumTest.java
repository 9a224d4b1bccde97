/*
 * Tests premium purchases through the BillingClient in stubs, whose purchase flow ends unpaid
 * unless a purchase of the SKU was stored first. goPremium runs the flow from the premium button,
 * and each test then checks the premium flag in data access and whether the premium button is
 * still on the stage. For a paid purchase it also checks the acknowledgement and the watermark.
 */
package com.galleto.colorju_symmetric;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galleto.colorju_symmetric.phone.MediaStoreStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.galleto.colorju_symmetric.AlbumAndShareTest.WATERMARK;
import static com.galleto.colorju_symmetric.AlbumAndShareTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PremiumTest extends AfterEffectsTest {

    void goPremium() throws Exception {
        tap(ColorjuSymmetric.getPremiumButton());
        tap(textButton("Go premium"));
        // The answer to the flow is posted later to the main thread, so without this wait the
        // assertions would run before it arrives.
        waitFor(() -> !(Boolean) field(field(launcher, "purchaser"), "wait"));
    }

    @Test
    public void unpaidTheUserStaysWithoutPremiumAndASecondPurchaseMeanwhileWaits() throws Throwable {
        run(() -> {
            goPremium();
            assertFalse(ColorjuSymmetric.getDataAccess().isPremium());
            assertTrue(onRender(ColorjuSymmetric.getPremiumButton()::hasParent));

            // Both purchases run in one render call, so the second one starts while the first is
            // still pending and is expected to be refused with a "Wait" toast.
            onRender(() -> {
                ColorjuSymmetric.purchase(ColorjuSymmetric.getPremiumButton());
                ColorjuSymmetric.purchase(ColorjuSymmetric.getPremiumButton());
            });
            assertEquals("Wait", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void paidThePurchaseIsAcknowledgedAndPremiumRemovesButtonAndWatermark() throws Throwable {
        run(() -> {
            openEffects();
            tap(textButton("Next"));
            assertNotNull(textButton("Remove watermark logo"));
            back();

            // The purchase is stored unacknowledged before goPremium, so isAcknowledged below can
            // only be true if the app acknowledged it.
            BillingClient.putPurchase(launcher, "premium");
            goPremium();
            assertTrue(ColorjuSymmetric.getDataAccess().isPremium());
            assertFalse(onRender(ColorjuSymmetric.getPremiumButton()::hasParent));
            List<Purchase> purchases = BillingClient.newBuilder(launcher).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
            assertTrue(purchases.get(0).isAcknowledged());

            next("Save to album");
            assertNull(textButton("Remove watermark logo"));
            // Row 1 of MediaStoreStandIn is the picture saved here; a bright pixel at the
            // watermark spot means no watermark was drawn.
            assertTrue("no watermark", brightness(png(MediaStoreStandIn.file(1), WATERMARK)[0]) > 0.9f);
        });
    }

    @Test
    public void anEarlierPurchaseMakesTheUserPremiumAtStart() throws Throwable {
        // Stored before run, so the purchase already exists when the app starts and its startup
        // check can find it.
        BillingClient.putPurchase(RuntimeEnvironment.getApplication(), "premium");
        run(() -> {
            waitFor(() -> ColorjuSymmetric.getDataAccess().isPremium());
            Actor premium = ColorjuSymmetric.getPremiumButton();
            assertFalse(onRender(premium::hasParent));
        });
    }
}
