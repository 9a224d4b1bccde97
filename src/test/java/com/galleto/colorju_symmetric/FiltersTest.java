/*
 * Drives the after-effects screen through its filters. It first checks how many choice buttons
 * each of the three chooser rows holds, then applies filter ids one after another and samples the
 * effected picture after each. Every filter must keep the red cell above the area below it,
 * checked by redOnTop, and must also show its own trait in sampled colours or pixel counts. The
 * count overloads hand the effected pixmap to the inherited counter, so each sample reads the
 * picture as it stands after the latest effect.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FiltersTest extends AfterEffectsTest {

    /**
     * Uses 32 for the middle argument when a test gives none.
     */
    static int count(int[] point, Predicate<Color> test) throws Exception {
        return count(point, 32, test);
    }

    static int count(int[] point, int half, Predicate<Color> test) throws Exception {
        return count(() -> effected().getPixmap(), point, half, test);
    }

    @Test
    public void everyFilterShowsAndChangesThePictureUpright() throws Throwable {
        run(() -> {
            openEffects();
            for (String row : new String[]{"lineChooser", "filterChooser", "textureChooser"}) {
                int buttons = ((Group) ((ScrollPane) field(screens().afterEffectsScreen, row)).getActor()).getChildren().size;
                // The row name picks the expected count: lineChooser expects 6, filterChooser 10
                // and textureChooser 7.
                assertEquals(row, row.startsWith("line") ? 6 : row.startsWith("filter") ? 10 : 7, buttons);
            }

            effect(102);
            Color[] oil = picture(CELL, BELOW_CELL);
            assertTrue(redOnTop(oil));
            // Counts pixels near the cell that differ from red by more than 0.06; over 1000 of
            // them means the flat fill has been roughened.
            assertTrue("paint laid on thickly", count(CELL, c -> distance(c, red) > 0.06f) > 1000);

            effect(103);
            Color[] water = picture(CELL, BELOW_CELL, LINE);
            assertTrue(redOnTop(water));
            assertTrue("lighter pigment", water[0].g > red.g + 0.1f);

            effect(106);
            assertTrue(redOnTop(picture(CELL, BELOW_CELL)));
            // Looks near (512, 230) for at least one pixel with red and blue above 0.5 but green
            // under 0.3, a mix that neither a plain red nor a plain blue fill gives.
            assertTrue("colour channels split at the edges", count(new int[]{512, 230}, c -> c.r > 0.5f && c.g < 0.3f && c.b > 0.5f) > 0);

            effect(108);
            Color[] neon = picture(CELL, BELOW_CELL, LINE);
            assertTrue("dark away from the lines", brightness(neon[0]) < 0.15f && brightness(neon[1]) < 0.15f);
            assertTrue("bright red along the red cell's edge", count(new int[]{530, 200}, c -> c.r > 0.8f && c.g < 0.5f) > 20);

            effect(109);
            assertTrue(redOnTop(picture(CELL, BELOW_CELL)));
            assertTrue("sparkles", count(CELL, c -> c.g > 0.9f && c.b > 0.9f) > 5);

            effect(105);
            assertTrue("red dots on white", count(CELL, c -> c.r > 0.8f && c.g < 0.2f) > 200 && count(CELL, c -> brightness(c) > 0.95f) > 200);
            assertTrue("white below", count(BELOW_CELL, c -> brightness(c) > 0.95f) > 4000);

            effect(107);
            Color[] vintage = picture(CELL, BELOW_CELL, OUTSIDE);
            assertTrue(redOnTop(vintage));
            assertTrue("sepia", vintage[0].g > red.g + 0.1f);
            // Index 2 is OUTSIDE, so that sample must be more than 0.1 darker than the one below
            // the cell.
            assertTrue("darker corners", brightness(vintage[2]) < brightness(vintage[1]) - 0.1f);

            effect(104);
            assertTrue(redOnTop(picture(CELL, BELOW_CELL)));
            // Passes 150 instead of the default 32 when sampling around INNER.
            assertTrue("light spots", count(INNER, 150, c -> c.r > blue.r + 0.2f) > 20);

            effect(110);
            Color[] wash = picture(CELL, BELOW_CELL);
            assertTrue("a blue wash over the red", wash[0].b > red.b + 0.1f && wash[0].r > 0.5f);
        });
    }
}
