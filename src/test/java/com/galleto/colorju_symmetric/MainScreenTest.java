/*
 * Tests the main screen: Open leading to the categories, the four link buttons, and how popups
 * open and close, including exit. Links are checked through the intents that the Phone helper
 * records. Popups are checked by whether the popup group is on the stage.
 */
package com.galleto.colorju_symmetric;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.galleto.colorju_symmetric.phone.Phone;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTest {

    @Test
    public void openShowsTheCategoriesAndBackReturns() throws Throwable {
        run(() -> {
            tap(textButton("Open"));
            assertSame(screens().categoriesScreen, game().getScreen());
            back();
            assertSame(screens().mainScreen, game().getScreen());
        });
    }

    @Test
    public void socialButtonsOpenThePagesInThePhonesBrowser() throws Throwable {
        run(() -> {
            for (String button : new String[]{"fb", "twitter", "instagram", "rateus"}) tap(imageButton(button));
            // Waits until four intents are recorded before reading them.
            waitFor(() -> Phone.startedIntents.size() == 4);
            List<String> opened = new ArrayList<>();
            for (Intent intent : Phone.startedIntents) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                // No intent has a package set, so each one is left for the browser rather than an
                // app.
                assertNull("no Facebook or Instagram app on this phone", intent.getPackage());
                opened.add(intent.getDataString());
            }
            assertEquals(List.of("https://www.facebook.com/ExampleStudio", "https://twitter.com/ExampleStudio",
                    "http://instagram.com/examplestudio",
                    "https://play.google.com/store/apps/details?id=com.galleto.colorju_symmetric"), opened);
        });
    }

    @Test
    public void popupsCloseOnCancelOrBackdropAndExitEndsTheApp() throws Throwable {
        run(() -> {
            Group popup = (Group) field(screens().mainScreen, "popup");
            tap(imageButton("thanks"));
            assertTrue(onRender(popup::hasParent));
            // (5, 5) lies on the dim backdrop, outside the popup's content.
            tapAt(5, 5);
            assertFalse("a tap on the dim backdrop closes it", onRender(popup::hasParent));

            // Back with no popup open brings up the exit confirmation.
            back();
            assertNotNull(textButton("Exit"));
            tap(textButton("Cancel"));
            assertFalse(onRender(popup::hasParent));

            Actor container = (Actor) field(screens().mainScreen, "popupContainer");
            float centred = onRender(() -> container.getY());
            // These three backs open the popup, close it while it is still moving in, and open it
            // again.
            back();
            back();
            back();
            // Waits for the container's actions to finish so its resting Y can be compared.
            waitFor(() -> !container.hasActions());
            assertEquals("closed while rising, it opens again centred", centred, onRender(() -> container.getY()), 0.5f);
            back();

            back();
            tap(textButton("Exit"));
            // Exit stops the application, seen as the app's running field turning false.
            assertFalse((Boolean) field(Gdx.app, "running"));
        });
    }
}
