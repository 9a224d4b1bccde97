package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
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
            tap(find(Image.class, icon -> icon.getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) icon.getDrawable()).getRegion().getTexture() == pattern));
            slide(chooser, "opacityPointer", 0.5f);
            slide(chooser, "sizePointer", 1f);
            assertEquals(12, ColorjuSymmetric.getDataAccess().getPatternID());
            assertEquals(3f, (Float) field(chooser, "size"), 0.05f);
            tap(button);
            waitFor(() -> !((Actor) chooser).hasParent());

            tapCanvas(CELL);
            Color tint = mix(Color.WHITE, colour, 0.525f);
            int tinted = 0, white = 0;
            Pixmap canvas = onRender(() -> image().getPixmap());
            for (int y = CELL[1] - 30; y < CELL[1] + 30; y++)
                for (int x = CELL[0] - 30; x < CELL[0] + 30; x++) {
                    Color c = new Color(canvas.getPixel(x, y));
                    if (Math.abs(c.r - tint.r) + Math.abs(c.g - tint.g) + Math.abs(c.b - tint.b) < 0.08f) tinted++;
                    if (c.r + c.g + c.b > 2.95f) white++;
                }
            onRender(canvas::dispose);
            assertTrue("pattern pixels " + tinted, tinted > 100);
            assertTrue("gaps between them " + white, white > 100);
            assertColour(Color.WHITE, canvas(OTHER_CELL));
        });
    }
}
