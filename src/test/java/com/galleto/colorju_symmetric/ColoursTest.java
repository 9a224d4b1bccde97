/*
 * Checks how the editor sets its colour: from the pencil palette, from a hue bar in the HSV
 * chooser that changes colour only when the finger lifts, from bookmarks that the colour indicator
 * fills, and from a long press on the canvas that picks up the colour there. A second test changes
 * the bookmark, palette, brush, pattern and tool, exits, and starts the app again. It then checks
 * that DataAccess and the editor bring all of them back.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.galleto.colorju_symmetric.other.DataAccess;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ColoursTest extends EditorTest {

    /**
     * Sends only a down or only an up, so a test can hold the finger in place between the two
     * calls.
     */
    static void touch(Vector2 at, boolean down) throws Exception {
        onRender(() -> {
            Vector2 screen = stage().stageToScreenCoordinates(new Vector2(at));
            if (down) Gdx.input.getInputProcessor().touchDown((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
            else Gdx.input.getInputProcessor().touchUp((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
        });
    }

    @Test
    public void palettesBookmarksAndALongPressSetTheColour() throws Throwable {
        run(() -> {
            markHelpPlayed();
            openEditor();
            tap(editorPart("bucketButton"));
            Actor pencils = editorPart("pencilPalette"), hsv = editorPart("hsvChooser");
            tap(editorPart("nextPaletteButton"));
            assertTrue(onRender(pencils::hasParent));
            // The first pencil must select the colour built from the int -2452225.
            tap(((Group) field(pencils, "content")).getChildren().get(0));
            assertColour(new Color(-2452225), selectedColour());
            tapCanvas(CELL);
            assertColour(new Color(-2452225), canvas(CELL));

            tap(editorPart("nextPaletteButton"));
            assertTrue(onRender(hsv::hasParent));
            Actor hueBar = ((Group) hsv).getChildren().get(0);
            Color before = selectedColour();
            Vector2 start = onRender(() -> hueBar.localToStageCoordinates(new Vector2(hueBar.getWidth() * 0.2f, hueBar.getHeight() / 2)));
            touch(start, true);
            // While the finger is still down the selected colour is unchanged; it changes only
            // after the release.
            assertColour(before, selectedColour());
            touch(start, false);
            Color hue = selectedColour();
            assertNotEquals(before.toString(), hue.toString());

            // A tap on the colour indicator must store the current colour in bookmark slot 0.
            tap(editorPart("colorIndicator"));
            assertColour(hue, new Color(ColorjuSymmetric.getDataAccess().getBookmarkedColor(0)));
            // Slot 2 gives another colour, which is painted into INNER; slot 0 is then chosen so
            // the selection is back to the hue.
            Color other = bookmark(2);
            tapCanvas(INNER);
            bookmark(0);
            assertColour(hue, selectedColour());

            Vector2 inner = onCanvas(INNER);
            touch(inner, true);
            // Holding for 1.6 s on INNER counts as a long press, which must select INNER's colour,
            // the one from slot 2.
            Thread.sleep(1600);
            touch(inner, false);
            assertColour(other, selectedColour());
        });
    }

    @Test
    public void colourPaletteToolBrushAndPatternAreKeptAcrossARestart() throws Throwable {
        // An array, so the first run's lambda can store the colour and the second run's lambda can
        // read it.
        Color[] chosen = new Color[1];
        run(() -> {
            markHelpPlayed();
            openEditor();
            chosen[0] = bookmark(3);
            tap(editorPart("nextPaletteButton"));
            Actor brushButton = editorPart("brushButton");
            tap(brushButton);
            Object brushChooser = field(brushButton, "brushChooser");
            // Chooser child 6 is expected to be stored as brush id 5 and child 8 as pattern id 7,
            // as the second run asserts.
            tap(chooserItems(brushChooser).getChildren().get(6));
            Actor patternButton = editorPart("patternBucketButton");
            tap(patternButton);
            Object patternChooser = field(patternButton, "patternChooser");
            tap(chooserItems(patternChooser).getChildren().get(8));
            tap(editorPart("bucketButton"));
            // Ends the first run; the second run starts the app again and reads only what was
            // stored.
            Gdx.app.exit();
        });
        run(() -> {
            DataAccess stored = ColorjuSymmetric.getDataAccess();
            assertEquals(5, stored.getBrushId());
            assertEquals(7, stored.getPatternID());
            openEditor();
            assertColour(chosen[0], selectedColour());
            // After the restart the pencil palette chosen before is shown again.
            assertTrue(onRender(editorPart("pencilPalette")::hasParent));
            // The bucket tapped last is the enabled tool and the brush is not.
            assertTrue((Boolean) field(editorPart("bucketButton"), "enabled"));
            assertFalse((Boolean) field(editorPart("brushButton"), "enabled"));
        });
    }
}
