/*
 * Checks the bucket fill: the first colour fills only CELL, leaving OTHER_CELL, INNER and OUTSIDE
 * white. Then a tap at (512,200) with the second bookmark refills CELL, while the mirrored cell at
 * (1024 - 627, 235) stays white.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

public class BucketTest extends EditorTest {

    @Test
    public void aTapFillsItsRegionOnlyAndATapOnALineFillsBesideIt() throws Throwable {
        run(() -> {
            markHelpPlayed();
            openEditor();
            tap(editorPart("bucketButton"));
            Color first = selectedColour();
            tapCanvas(CELL);
            assertColour(first, canvas(CELL));
            assertColour(Color.WHITE, canvas(OTHER_CELL));
            assertColour(Color.WHITE, canvas(INNER));
            assertColour(Color.WHITE, canvas(OUTSIDE));

            Group bookmarks = (Group) editorPart("bookmarkedPalette");
            tap(bookmarks.getChildren().get(1));
            Color second = selectedColour();
            // This point lies on a line of the drawing; the fill is expected to reach CELL, the
            // region beside it.
            tapCanvas(new int[]{512, 200});
            assertColour(second, canvas(CELL));
            assertColour(Color.WHITE, canvas(new int[]{1024 - CELL[0], CELL[1]}));
        });
    }
}
