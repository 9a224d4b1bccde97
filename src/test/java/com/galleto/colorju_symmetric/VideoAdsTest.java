/*
 * Counts rewarded video ads by capturing standard output and error during each test, since the
 * UnityAds class prints one line for each ad it shows. For a free user, Skip after Next shows one
 * ad and the later return to the images screen shows another. A stored premium purchase must show
 * none and log "No Ads For Premium".
 */
package com.galleto.colorju_symmetric;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VideoAdsTest extends AfterEffectsTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream out, err;

    @Before
    public void readTheLog() {
        // The old streams are kept so that stopReading can restore them; without that, output from
        // later tests would keep filling this log.
        out = System.out;
        err = System.err;
        System.setOut(new PrintStream(log, true));
        System.setErr(new PrintStream(log, true));
    }

    @After
    public void stopReading() {
        System.setOut(out);
        System.setErr(err);
    }

    private int adsShown() {
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of matches: a log holding the line twice splits into 3 parts and gives 2.
        return log.toString().split("ad stand-in: showing placement rewardedVideo", -1).length - 1;
    }

    @Test
    public void backFromTheEditorAndSkipShowTheRewardedAd() throws Throwable {
        run(() -> {
            openEffects();
            tap(textButton("Next"));
            tap(textButton("Skip"));
            assertEquals(1, adsShown());
            popupOf();
            tap(textButton("Continue"));
            backTo((Screen) field(screens().editingScreen, "imagesScreen"));
            assertEquals(2, adsShown());
        });
    }

    static void popupOf() throws Exception {
        ImagePopupTest.popupOf(1);
    }

    @Test
    public void premiumUsersSeeNoAds() throws Throwable {
        BillingClient.putPurchase(RuntimeEnvironment.getApplication(), "premium");
        run(() -> {
            waitFor(() -> ColorjuSymmetric.getDataAccess().isPremium());
            openEffects();
            tap(textButton("Next"));
            tap(textButton("Skip"));
            popupOf();
            tap(textButton("Continue"));
            backTo((Screen) field(screens().editingScreen, "imagesScreen"));
            assertEquals(0, adsShown());
            assertTrue(log.toString().contains("No Ads For Premium"));
        });
    }
}
