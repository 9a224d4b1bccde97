/*
 * Checks a fresh start: the splash screen has dropped its three loaders and the main screen shows
 * Open. Once the purchaser has finished its purchase history check and finds no stored purchase,
 * the user is not premium and the premium button stays on the stage.
 */
package com.galleto.colorju_symmetric;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void theAppStartsOnTheMainScreenAndFindsNoOldPurchase() throws Throwable {
        run(() -> {
            Object splash = field(game(), "splashScreen");
            for (String loader : new String[]{"loader", "loader2", "loader3"}) assertNull(field(splash, loader));
            assertNotNull(textButton("Open"));

            Object purchaser = field(launcher, "purchaser");
            waitFor(() -> field(purchaser, "purchaseAtomInterface") instanceof PurchaseHistoryAtom
                    && !(Boolean) field(purchaser, "wait"));
            assertFalse(ColorjuSymmetric.getDataAccess().isPremium());
            assertTrue(onRender(() -> ColorjuSymmetric.getPremiumButton().hasParent()));
        });
    }
}
