/*
 * Checks the pattern bucket tool end to end. A tap on its button opens a chooser, where pattern 12
 * is picked, opacity and size are set by sliding pointers, and a second tap closes it. One cell of
 * the canvas is then filled, and the fill must mix tinted pattern pixels with white gaps while
 * another cell stays white.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PatternBucketTest extends EditorTest {

    @Test
    public void aTapFillsTheRegionWithThePatternTintedAtItsOpacity() throws Throwable {
        run(() -> {
            markHelpPlayed();
            openEditor();
            Color colour = bookmark(1);
            Actor button = editorPart("patternBucketButton");
            tap(button);
            Object chooser = field(button, "patternChooser");
            Texture pattern = onRender(() -> ColorjuSymmetric.getTools().getPatternIcon(12));
            // Icons are matched by texture identity, so the Image that gets tapped is the one
            // whose region uses the very Texture the tools return for pattern 12.
            tap(find(Image.class, icon -> icon.getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) icon.getDrawable()).getRegion().getTexture() == pattern));
            slide(chooser, "opacityPointer", 0.5f);
            slide(chooser, "sizePointer", 1f);
            assertEquals(12, ColorjuSymmetric.getDataAccess().getPatternID());
            assertEquals(3f, (Float) field(chooser, "size"), 0.05f);
            tap(button);
            // The chooser must leave the stage before the canvas tap, or the tap could land on the
            // chooser instead of the cell.
            waitFor(() -> !((Actor) chooser).hasParent());

            tapCanvas(CELL);
            // The expected tint lies 0.525 of the way from white to the bookmarked colour; pixels
            // within 0.08 of it count as pattern and near-white ones as gaps.
            Color tint = mix(Color.WHITE, colour, 0.525f);
            int tinted = count(() -> image().getPixmap(), CELL, 30, c -> distance(c, tint) < 0.08f);
            int white = count(() -> image().getPixmap(), CELL, 30, c -> c.r + c.g + c.b > 2.95f);
            assertTrue("pattern pixels " + tinted, tinted > 100);
            assertTrue("gaps between them " + white, white > 100);
            assertColour(Color.WHITE, canvas(OTHER_CELL));
        });
    }
}
