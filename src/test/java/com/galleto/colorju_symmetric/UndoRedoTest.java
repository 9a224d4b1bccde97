/*
 * Checks the editor's history using two bucket fills on one cell, first in the selected colour and
 * then in the second bookmarked one. Undo and redo step between the two fills, and an undo with
 * nothing done leaves the canvas white. A new fill after two undos drops the redo steps.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

public class UndoRedoTest extends EditorTest {

    @Test
    public void undoRestoresRedoReturnsAndANewEditDropsTheRedoSteps() throws Throwable {
        run(() -> {
            markHelpPlayed();
            openEditor();
            tap(editorPart("undoButton"));
            assertColour(Color.WHITE, canvas(CELL));

            tap(editorPart("bucketButton"));
            Color first = selectedColour();
            tapCanvas(CELL);
            tap(((Group) editorPart("bookmarkedPalette")).getChildren().get(1));
            Color second = selectedColour();
            tapCanvas(CELL);

            tap(editorPart("undoButton"));
            assertColour(first, canvas(CELL));
            tap(editorPart("redoButton"));
            assertColour(second, canvas(CELL));
            tap(editorPart("undoButton"));
            tap(editorPart("undoButton"));
            assertColour(Color.WHITE, canvas(CELL));

            tapCanvas(INNER);
            tap(editorPart("redoButton"));
            // Redo after the new fill must change nothing: CELL stays white and INNER keeps the
            // new fill in the second colour.
            assertColour(Color.WHITE, canvas(CELL));
            assertColour(second, canvas(INNER));
        });
    }
}
