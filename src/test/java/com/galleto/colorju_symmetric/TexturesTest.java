/*
 * Checks texture effects on the after-effects screen by sampling four points of the picture. Each
 * of the ids 202 to 207 must keep the picture visible and change the INNER colour. Textures are
 * then stacked over effects 6 and 107, and ids 201, 101 and 1 each remove one layer in turn, back
 * to the first samples.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class TexturesTest extends AfterEffectsTest {

    @Test
    public void texturesBlendOverThePictureRowsCombineAndNormalUndoesEach() throws Throwable {
        run(() -> {
            openEffects();
            Color[] normal = picture(CELL, BELOW_CELL, LINE, INNER);
            for (int id : new int[]{203, 204, 205, 206, 202, 207}) {
                effect(id);
                Color[] textured = picture(CELL, BELOW_CELL, LINE, INNER);
                assertTrue(id + " keeps the picture", redOnTop(textured));
                assertTrue(id + " blends over it", distance(textured[3], normal[3]) > 0.1f);
            }

            effect(201);
            effect(6);
            Color[] whiteLines = picture(CELL, BELOW_CELL, LINE, INNER);
            effect(107);
            Color[] vintage = picture(CELL, BELOW_CELL, LINE, INNER);
            effect(205);
            Color[] all = picture(CELL, BELOW_CELL, LINE, INNER);
            // The LINE sample must stay far from its normal colour, so the light lines of effect 6
            // survive the vintage and texture layers on top.
            assertTrue("the lines stay light", distance(all[2], normal[2]) > 1.5f);
            assertTrue(distance(all[3], vintage[3]) > 0.1f && distance(vintage[3], whiteLines[3]) > 0.1f);

            effect(201);
            assertTrue(distance(picture(INNER)[0], vintage[3]) < 0.05f);
            effect(101);
            assertTrue(distance(picture(INNER)[0], whiteLines[3]) < 0.05f);
            effect(1);
            // BELOW_CELL is left out here, so back[1] and back[2] are compared with normal[2] and
            // normal[3].
            Color[] back = picture(CELL, LINE, INNER);
            assertTrue(distance(back[0], normal[0]) < 0.05f && distance(back[1], normal[2]) < 0.05f && distance(back[2], normal[3]) < 0.05f);
        });
    }
}
