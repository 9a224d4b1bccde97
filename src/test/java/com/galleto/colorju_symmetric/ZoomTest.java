/*
 * Checks pinch zoom in the editor. pinch feeds two fingers to the current input processor over
 * eleven render calls, and drawingAt maps a stage point to the drawing's 1024-unit coordinates, so
 * the test can see what lies under a fixed point. A spread must keep the middle in place, an
 * uneven pinch must pan, a fill must still land under the tap, and pinching in must stop at the
 * fitted size.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.galleto.colorju_symmetric.editor.EditingImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ZoomTest extends EditorTest {

    /**
     * Two fingers put down at a and b, moved in steps to a2 and b2, and lifted.
     */
    static void pinch(Vector2 a, Vector2 b, Vector2 a2, Vector2 b2) throws Exception {
        for (int step = 0; step <= 10; step++) {
            // share runs from 0 to 1 in steps of 0.1, so at step 5 each finger is halfway. step is
            // copied into s because the lambda needs an effectively final value.
            float share = step / 10f;
            int s = step;
            onRender(() -> {
                InputProcessor input = Gdx.input.getInputProcessor();
                Vector2[] fingers = {a.cpy().lerp(a2, share), b.cpy().lerp(b2, share)};
                for (int pointer = 0; pointer < 2; pointer++) {
                    Vector2 screen = stage().stageToScreenCoordinates(fingers[pointer]);
                    // Step 0 touches down and every later step drags. Step 10 drags to the end
                    // point and then lifts, and all points are first converted from stage to
                    // screen coordinates.
                    if (s == 0) input.touchDown((int) screen.x, (int) screen.y, pointer, Input.Buttons.LEFT);
                    else input.touchDragged((int) screen.x, (int) screen.y, pointer);
                    if (s == 10) input.touchUp((int) screen.x, (int) screen.y, pointer, Input.Buttons.LEFT);
                }
            });
        }
    }

    /**
     * The point of the drawing (.crv coordinates) under a stage point.
     */
    static Vector2 drawingAt(Vector2 stagePoint) throws Exception {
        EditingImage image = image();
        return onRender(() -> {
            Vector2 local = image.stageToLocalCoordinates(new Vector2(stagePoint));
            // Local x and y are scaled by 1024 over the image size, and y is flipped, so local
            // (w/2, h) gives (512, 0) on the drawing.
            return new Vector2(local.x * 1024 / image.getWidth(), 1024 - local.y * 1024 / image.getHeight());
        });
    }

    @Test
    public void aPinchZoomsAboutItsMiddleMovingItPansAndAFillLandsUnderTheFinger() throws Throwable {
        run(() -> {
            markHelpPlayed();
            openEditor();
            EditingImage image = image();
            float fit = image.getWidth();
            Vector2 middle = onCanvas(INNER);
            Vector2 under = drawingAt(middle);

            pinch(middle.cpy().add(-20, 0), middle.cpy().add(20, 0), middle.cpy().add(-120, 0), middle.cpy().add(120, 0));
            assertTrue("bigger", image.getWidth() > fit * 1.2f);
            assertEquals(under.x, drawingAt(middle).x, 4);
            assertEquals(under.y, drawingAt(middle).y, 4);

            Vector2 before = drawingAt(middle);
            // The fingers start 100 apart around the middle and end 100 apart but shifted 30 to
            // the right. The drawing moves right with them, so a lower x ends up under the middle.
            pinch(middle.cpy().add(-50, 0), middle.cpy().add(50, 0), middle.cpy().add(-20, 0), middle.cpy().add(80, 0));
            assertTrue("moved with the fingers", drawingAt(middle).x < before.x - 20);

            tap(editorPart("bucketButton"));
            Color colour = selectedColour();
            Vector2 cell = onCanvas(CELL);
            tapAt(cell.x, cell.y);
            assertColour(colour, canvas(CELL));

            pinch(middle.cpy().add(-150, 0), middle.cpy().add(150, 0), middle.cpy().add(-2, 0), middle.cpy().add(2, 0));
            pinch(middle.cpy().add(-150, 0), middle.cpy().add(150, 0), middle.cpy().add(-2, 0), middle.cpy().add(2, 0));
            // Two pinches from 300 apart down to 4 apart must clamp at the fitted width, with the
            // image back at x 0.
            assertEquals("no smaller than the pad", fit, image.getWidth(), 0.5f);
            assertEquals(0, image.getX(), 0.01f);
        });
    }
}
