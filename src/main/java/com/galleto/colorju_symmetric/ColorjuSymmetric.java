/*
 * Shared libGDX entry point of the game. On desktop it sets a small portrait window, and if the
 * platform passed no density it asks libGDX for pixels per centimetre. It then shows a splash
 * screen that gets three loader steps: data, localizer and tools first, then screens and the
 * premium button, then ads. Game-wide objects live in fields and are reached through static
 * getters that find the running instance via Gdx.app.getApplicationListener. A getter therefore
 * returns null until the loader step that creates its object has run.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.galleto.colorju_symmetric.brushes.Tools;
import com.galleto.colorju_symmetric.buttons.PremiumButton;
import com.galleto.colorju_symmetric.converter.ConverterScreen;
import com.galleto.colorju_symmetric.other.AdShowable;
import com.galleto.colorju_symmetric.other.DataAccess;
import com.galleto.colorju_symmetric.other.FileHandlable;
import com.galleto.colorju_symmetric.other.Localizer;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Purchasable;
import com.galleto.colorju_symmetric.other.PurchaseListener;
import com.galleto.colorju_symmetric.other.Shareable;
import com.galleto.colorju_symmetric.screens.Screens;
import com.galleto.colorju_symmetric.screens.SplashScreen;

public class ColorjuSymmetric extends Game {
    private Screens screens;
    private SplashScreen splashScreen;
    private DataAccess dataAccess;
    private Localizer localizer;
    private Tools tools;
    /**
     * Null means no value came from the platform, so create fills it from libGDX.
     */
    private Float dpc = null;
    private final FileHandlable fileHandlable;
    private final Shareable shareable;
    private PremiumButton premiumButton;
    private final AdShowable adShowable;
    private final Purchasable purchasar;
    private MyAssetManager myAssetManager;

    public ColorjuSymmetric(FileHandlable fileHandlable, Shareable shareable, AdShowable adShowable, Purchasable purchasar, Float dpc) {
        this.fileHandlable = fileHandlable;
        this.shareable = shareable;
        this.adShowable = adShowable;
        this.purchasar = purchasar;
        this.dpc = dpc;
    }

    @Override
    public void create() {

        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {

            System.err.println("width:" + Gdx.graphics.getWidth());
            System.err.println("height:" + Gdx.graphics.getHeight());
        } else
            Gdx.graphics.setWindowedMode(285, 500);
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // getPpcY gives pixels per centimetre along Y, the same unit AndroidLauncher computes from
        // densityDpi.
        if (dpc == null)
            dpc = Gdx.graphics.getPpcY();

        myAssetManager = new MyAssetManager();
        splashScreen = new SplashScreen();
        setSplashScreen();
    }

    private void setConverterTest() {
        setScreen(new ConverterScreen());
    }

    private void setSplashScreen() {
        // The three Runnables are passed in this order. PremiumButton and Screens come from the
        // second, and the third hands premiumButton to checkOldPurchases, so that object must
        // already exist when the third runs.
        splashScreen.setLoader(new Runnable() {

            @Override
            public void run() {
                dataAccess = new DataAccess();
                localizer = new Localizer();
                tools = new Tools();
            }
        }, new Runnable() {

            @Override
            public void run() {
                screens = new Screens(ColorjuSymmetric.this, fileHandlable, shareable);
                premiumButton = new PremiumButton();
            }
        }, new Runnable() {

            @Override
            public void run() {
                adShowable.initAds(new Runnable() {

                    @Override
                    public void run() {
                        // On Android this runs on the render thread, because AndroidLauncher posts
                        // it back with Gdx.app.postRunnable.
                        screens.setScreen(screens.mainScreen);
                        // Posting from inside a posted runnable pushes the purchase check to a
                        // later frame. The main screen is therefore set and drawn before old
                        // purchases are checked.
                        Gdx.app.postRunnable(new Runnable() {

                            @Override
                            public void run() {
                                Gdx.app.postRunnable(new Runnable() {

                                    @Override
                                    public void run() {
                                        purchasar.checkOldPurchases(premiumButton);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
        setScreen(splashScreen);
    }

    @Override
    public void dispose() {
        System.err.println("start disposing all");
        // These objects are only created by the loader steps, so they may still be null if the
        // game closes during the splash. myAssetManager is made directly in create and is not
        // checked.
        if (screens != null)
            screens.dispose();
        if (premiumButton != null)
            premiumButton.dispose();
        if (splashScreen != null)
            splashScreen.dispose();
        if (tools != null)
            tools.dispose();
        myAssetManager.dispose();
        System.err.println("end disposing all");
    }

    /**
     * Each static getter is valid only while a ColorjuSymmetric is the running
     * ApplicationListener; otherwise the cast fails.
     */
    public static MyAssetManager getMyAssetManager() {
        return ((ColorjuSymmetric) Gdx.app.getApplicationListener()).myAssetManager;
    }

    public static DataAccess getDataAccess() {
        return ((ColorjuSymmetric) Gdx.app.getApplicationListener()).dataAccess;
    }

    public static Screens getScreens() {
        return ((ColorjuSymmetric) Gdx.app.getApplicationListener()).screens;
    }

    public static Tools getTools() {
        return ((ColorjuSymmetric) Gdx.app.getApplicationListener()).tools;
    }

    public static Localizer getLocalizer() {
        return ((ColorjuSymmetric) Gdx.app.getApplicationListener()).localizer;
    }

    public static PremiumButton getPremiumButton() {
        return ((ColorjuSymmetric) Gdx.app.getApplicationListener()).premiumButton;
    }

    /**
     * The outcome of the purchase is reported only through purchaseListener.
     */
    public static void purchase(PurchaseListener purchaseListener) {
        ((ColorjuSymmetric) Gdx.app.getApplicationListener()).purchasar.purchase(purchaseListener);
    }

    public static Float getDpc() {
        return ((ColorjuSymmetric) Gdx.app.getApplicationListener()).dpc;
    }

    /**
     * Reads premium status from DataAccess, so it needs the first loader step to have run. Premium
     * users only get a log line and no ad.
     */
    public static void showVideoAd() {
        if (getDataAccess().isPremium()) {
            System.out.println("No Ads For Premium...");
        } else {
            ((ColorjuSymmetric) Gdx.app.getApplicationListener()).adShowable.showVideoAd();
        }
    }
}
