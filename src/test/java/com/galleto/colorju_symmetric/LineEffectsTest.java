/*
 * Steps the after-effects screen through line effect ids 2 to 6. After each one it samples the
 * cell, the area below the cell and a line point. Every effect must keep the red fill on top,
 * checked by redOnTop, while the third sample, the line, takes the colour that effect sets.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LineEffectsTest extends AfterEffectsTest {

    @Test
    public void eachLineEffectChangesTheLinesAndKeepsTheColours() throws Throwable {
        run(() -> {
            openEffects();
            Color[] normal = picture(CELL, BELOW_CELL, LINE);
            assertTrue(redOnTop(normal));
            // Before any effect is chosen, the lines start black.
            assertTrue("black lines", brightness(normal[2]) < 0.1f);

            effect(2);
            Color[] coloured = picture(CELL, BELOW_CELL, LINE);
            assertTrue(redOnTop(coloured));
            assertTrue("a dark shade of the red beside it", coloured[2].r > coloured[2].g + 0.1f && brightness(coloured[2]) < 0.5f);

            effect(3);
            Color[] none = picture(CELL, BELOW_CELL, LINE);
            assertTrue(redOnTop(none));
            assertTrue("the paint beside it", brightness(none[2]) > 0.4f);

            effect(4);
            Color[] inverted = picture(CELL, BELOW_CELL, LINE);
            assertTrue(redOnTop(inverted));
            assertTrue("the inverse of the red beside it", inverted[2].g > inverted[2].r + 0.1f);

            effect(5);
            Color[] ash = picture(CELL, BELOW_CELL, LINE);
            assertTrue(redOnTop(ash));
            // Red and blue within 0.1 of each other, with a brightness between 0.2 and 0.8, mark a
            // grey line.
            assertEquals("grey", ash[2].r, ash[2].b, 0.1f);
            assertTrue(brightness(ash[2]) > 0.2f && brightness(ash[2]) < 0.8f);

            effect(6);
            Color[] white = picture(CELL, BELOW_CELL, LINE);
            assertTrue(redOnTop(white));
            assertTrue(brightness(white[2]) > 0.9f);
        });
    }
}
