/*
 * Checks that a gradient fill follows the region tapped and the rotation set in the gradient
 * editor. runs compares the canvas at two points. The test calls it after picking two bookmarked
 * colours and tapping the canvas once for each rotation setting.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.galleto.colorju_symmetric.buttons.GradientButton;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class GradientTest extends EditorTest {

    /**
     * Whether the canvas leans to one colour at the first point and to the other at the second.
     */
    static boolean runs(int[] from, int[] to, Color fromColour, Color toColour) throws Exception {
        Color f = canvas(from), t = canvas(to);
        // True only when each point is nearer its own colour than the other one.
        return distance(f, fromColour) < distance(f, toColour) && distance(t, toColour) < distance(t, fromColour);
    }

    @Test
    public void aTapFillsTheRegionWithTheGradientStretchedOverItAndRotated() throws Throwable {
        run(() -> {
            markHelpPlayed();
            openEditor();
            GradientButton button = (GradientButton) editorPart("gradientButton");
            tap(button);
            Object editor = field(button, "gradientEditor");
            tap((Actor) ((Array<?>) field(editor, "gradientSelectingButtons")).get(0));
            Color first = bookmark(3);
            tap(button.getSecondColorButton());
            Color second = bookmark(1);

            int[] left = {530, 200}, right = {700, 260};
            tapCanvas(right);
            // Tapping at right fills the region with the second colour toward left and the first
            // colour toward right.
            assertTrue(runs(left, right, second, first));

            tap(button);
            for (int i = 0; i < 6; i++) tap(textButton("Rotate"));
            // Mirrored about x = 512: right (700, 260) becomes (324, 260) and left (530, 200)
            // becomes (494, 200), so the swapped colours are read at the mirrored points.
            int[] mirrorLeft = {1024 - right[0], right[1]}, mirrorRight = {1024 - left[0], left[1]};
            tapCanvas(mirrorLeft);
            assertTrue("turned half round", runs(mirrorLeft, mirrorRight, first, second));

            tap(button);
            // Six Rotate back taps undo the six Rotate taps, giving back the first layout.
            for (int i = 0; i < 6; i++) tap(textButton("Rotate back"));
            tapCanvas(right);
            assertTrue(runs(left, right, second, first));
        });
    }
}
