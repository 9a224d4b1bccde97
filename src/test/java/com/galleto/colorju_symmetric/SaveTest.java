/*
 * Follows one work through the editor's three ways of saving: the Save button, Done, and going
 * back. saveAndWait taps a button and waits for the saving overlay to leave the stage, so the
 * files are complete when they are read. After each save the folder
 * colorju_symmetric.editables/1/1 must hold a single 1.png whose pixels match the latest fills.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class SaveTest extends EditorTest {

    static void saveAndWait(String button) throws Exception {
        tap(textButton(button));
        Actor overlay = editorPart("savingOverlay");
        waitFor(() -> !overlay.hasParent());
    }

    @Test
    public void saveWritesANewWorkThenOverwritesItDoneAndBackSaveToo() throws Throwable {
        run(() -> {
            markHelpPlayed();
            openEditor();
            Screen images = ((Screen) field(screens().editingScreen, "imagesScreen"));
            FileHandle dir = Gdx.files.local("colorju_symmetric.editables/1/1");
            saveAndWait("Save");
            assertFalse("nothing edited, nothing written", dir.exists());

            tap(editorPart("bucketButton"));
            Color first = selectedColour();
            tapCanvas(CELL);
            saveAndWait("Save");
            assertArrayEquals(new FileHandle[]{dir.child("1.png")}, dir.list());
            assertColour(first, png(dir.child("1.png").file(), CELL)[0]);

            tapCanvas(INNER);
            saveAndWait("Done");
            // Done also moves on to the after-effects screen, and its save overwrites 1.png rather
            // than adding a second file.
            assertSame(screens().afterEffectsScreen, game().getScreen());
            assertColour(first, png(dir.child("1.png").file(), INNER)[0]);

            backTo(screens().editingScreen);
            tap(((Group) editorPart("bookmarkedPalette")).getChildren().get(1));
            Color second = selectedColour();
            tapCanvas(OUTSIDE);
            backTo(images);
            // Leaving the editor by back saves as well: the folder still holds one file, and the
            // OUTSIDE fill made after Done is in it.
            assertEquals(1, dir.list().length);
            assertColour(second, png(dir.child("1.png").file(), OUTSIDE)[0]);
        });
    }
}
