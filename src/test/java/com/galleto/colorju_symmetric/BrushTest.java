/*
 * Checks the brush tool. Picking chooser child 2 must store brush id 1. A drag from (60,60)
 * through (60,200) to (60,400) must paint the bookmarked colour along the path while (160,300)
 * stays white. After the opacity slider is set to half, a single tap at (60,700) must leave a
 * colour 0.525 of the way from white to the bookmark, with (60,600) still white.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BrushTest extends EditorTest {

    @Test
    public void aDragPaintsAlongItsPathAndATapOneDotAtTheOpacity() throws Throwable {
        run(() -> {
            markHelpPlayed();
            openEditor();
            Color colour = bookmark(1);
            Actor button = editorPart("brushButton");
            tap(button);
            Object chooser = field(button, "brushChooser");
            Group brushes = chooserItems(chooser);
            // 34 children are expected: 33 brushes plus the selection mark.
            assertEquals("33 brushes and the selection mark", 34, brushes.getChildren().size);
            tap(brushes.getChildren().get(2));
            assertEquals(1, ColorjuSymmetric.getDataAccess().getBrushId());
            tap(button);
            // The second tap on the button closes the chooser; the test waits until it has left
            // the stage before painting.
            waitFor(() -> !((Actor) chooser).hasParent());

            drag(onCanvas(new int[]{60, 60}), onCanvas(new int[]{60, 200}), onCanvas(new int[]{60, 400}));
            assertColour(colour, canvas(new int[]{60, 120}));
            assertColour(colour, canvas(new int[]{60, 300}));
            assertColour(Color.WHITE, canvas(new int[]{160, 300}));

            tap(button);
            slide(chooser, "opacityPointer", 0.5f);
            tap(button);
            waitFor(() -> !((Actor) chooser).hasParent());
            tapCanvas(new int[]{60, 700});
            // A slider tap at half its length is expected to give a mix 0.525 of the way from
            // white to the colour.
            assertColour(mix(Color.WHITE, colour, 0.525f), canvas(new int[]{60, 700}));
            assertColour(Color.WHITE, canvas(new int[]{60, 600}));
        });
    }
}
