/*
 * Starts the Android launcher activity under Robolectric, with a shadow for the libGDX Android
 * graphics and native graphics mode, and checks what the activity sets up. One test pairs each
 * launcher field with the game field that must hold the same object. The other checks the gesture
 * exclusion set on the game's view.
 */
package com.galleto.colorju_symmetric;

import android.graphics.Rect;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.galleto.colorju_symmetric.phone.ShadowAndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static com.galleto.colorju_symmetric.AppTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void onCreateHandsTheGameTheLaunchersServices() throws Exception {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        ColorjuSymmetric game = (ColorjuSymmetric) launcher.getApplicationListener();
        // Each pair gives the launcher's field name first, then the game's, spelled as the two
        // classes spell them.
        String[][] launcherAndGameFields = {{"fileHandler", "fileHandlable"}, {"share", "shareable"},
                {"purchaser", "purchasar"}, {"adShowable", "adShowable"}};
        for (String[] fields : launcherAndGameFields) {
            assertNotNull(fields[0], field(launcher, fields[0]));
            assertSame(fields[0], field(launcher, fields[0]), field(game, fields[1]));
        }
    }

    @Test
    public void systemGesturesAreKeptOffTheWholeSurface() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        View view = ((AndroidGraphics) launcher.getGraphics()).getView();
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        // Expects exactly one rectangle, from (0, 0) to the view's width and height, so the whole
        // surface is excluded.
        assertEquals(List.of(new Rect(0, 0, view.getWidth(), view.getHeight())), view.getSystemGestureExclusionRects());
    }
}
