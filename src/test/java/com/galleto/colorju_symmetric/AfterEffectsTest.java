package com.galleto.colorju_symmetric;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.galleto.colorju_symmetric.buttons.AfterEffectButton;
import com.galleto.colorju_symmetric.editor.AfterEffectsImage;

/**
 * Steps on the after-effects screen, reached through the editor's Done on the mandala with its
 * top-right cell (CELL) red and its inner octagon blue; the mirror cell below stays white.
 */
public abstract class AfterEffectsTest extends EditorTest {
    static final int[] LINE = {512, 200}, BELOW_CELL = {CELL[0], 1024 - CELL[1]};
    static Color red, blue;

    static void openEffects() throws Exception {
        markHelpPlayed();
        openEditor();
        tap(editorPart("bucketButton"));
        red = bookmark(1);
        tapCanvas(CELL);
        blue = bookmark(0);
        tapCanvas(INNER);
        tap(textButton("Done"));
        waitFor(() -> game().getScreen() == screens().afterEffectsScreen);
        worked();
    }

    static void worked() throws Exception {
        Actor overlay = (Actor) field(screens().afterEffectsScreen, "pendingOverlay");
        waitFor(() -> !overlay.hasParent(), 120);
    }

    /**
     * A tap on an effect's button, its row first dragged along until the button shows whole.
     */
    static void effect(int id) throws Exception {
        AfterEffectButton button = find(AfterEffectButton.class, b -> {
            try {
                return (Integer) field(b, "id") == id;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ScrollPane row = (ScrollPane) button.getParent().getParent();
        for (float x; (x = onRender(() -> button.localToStageCoordinates(new Vector2()).x)) < 0
                || x + button.getWidth() > Gdx.graphics.getWidth(); ) {
            float by = x < 0 ? 60 : -60;
            Vector2 from = onRender(() -> row.localToStageCoordinates(new Vector2(row.getWidth() / 2, row.getHeight() / 2)));
            drag(from, from.cpy().add(by, 0), from.cpy().add(2 * by, 0));
            frames(30);
        }
        tap(button);
        worked();
    }

    static AfterEffectsImage effected() throws Exception {
        return (AfterEffectsImage) field(screens().afterEffectsScreen, "afterEffectsImage");
    }

    /**
     * The colours of the picture as it would be saved, each averaged over the 3 x 3 pixels around
     * its point.
     */
    static Color[] picture(int[]... points) throws Exception {
        return onRender(() -> {
            Pixmap pixmap = effected().getPixmap();
            Color[] colours = new Color[points.length];
            for (int i = 0; i < points.length; i++) {
                colours[i] = new Color(0, 0, 0, 1);
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++) {
                        Color c = new Color(pixmap.getPixel(points[i][0] + dx, points[i][1] + dy));
                        colours[i].add(c.r / 9, c.g / 9, c.b / 9, 0);
                    }
            }
            pixmap.dispose();
            return colours;
        });
    }

    static float brightness(Color c) {
        return (c.r + c.g + c.b) / 3;
    }

    /**
     * Red still where the drawing has it, at the top, and not below.
     */
    static boolean redOnTop(Color[] colours) {
        return colours[0].r - colours[0].g > 0.15f && Math.abs(colours[1].r - colours[1].g) < 0.1f;
    }
}
