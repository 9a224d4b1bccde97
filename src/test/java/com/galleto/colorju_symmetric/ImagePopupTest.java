/*
 * Tests the popup that a drawing's tile opens on the Mandalas images screen. popupOf taps the
 * tile's line image. savedDir is the local folder where the saves seeded with first arguments 1, 1
 * are counted. The tests vary whether a save exists, then check which buttons the popup shows,
 * which screen each button opens, whether the editor starts a new work, and what happens to the
 * files on disk.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

import static com.galleto.colorju_symmetric.CategoriesTest.openCategory;
import static com.galleto.colorju_symmetric.ImagesScreenTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ImagePopupTest extends AppTest {

    static FileHandle savedDir() {
        // The number of files in this folder is how the tests see new works being made.
        return Gdx.files.local("colorju_symmetric.editables/1/1");
    }

    static void popupOf(int imageId) throws Exception {
        tap((Actor) field(tile(imageId), "lineImage"));
    }

    @Test
    public void withNoSavedWorkContinueOpensTheEditorOnANewWork() throws Throwable {
        run(() -> {
            openCategory("Mandalas");
            popupOf(1);
            assertNotNull(textButton("Close"));
            assertNull(textButton("Delete"));
            tap(textButton("Continue"));
            assertSame(screens().editingScreen, game().getScreen());
            // These tests treat a fileNameId of -1 as a new, unsaved work.
            assertEquals(-1L, field(screens().editingScreen, "fileNameId"));
        });
    }

    @Test
    public void continueSavesOverTheWorkStartNewAndDuplicateMakeNewOnes() throws Throwable {
        run(() -> {
            markHelpPlayed();
            FileHandle saved = savedWork(1, 1, 5, 0xff0000ff, 1_000_000_000_000L);
            openCategory("Mandalas");
            Screen images = game().getScreen();

            popupOf(1);
            tap(textButton("Continue"));
            paint();
            backTo(images);
            // Continuing work 5 and painting still leaves one file, so the save is written over,
            // not added.
            assertEquals(1, savedDir().list().length);
            // The file's modified time has moved past 1_000_000_000_000, the value the seed was
            // given.
            assertTrue(saved.lastModified() > 1_000_000_000_000L);

            for (String button : new String[]{"Start new", "Duplicate"}) {
                popupOf(1);
                tap(textButton(button));
                assertEquals(-1L, field(screens().editingScreen, "fileNameId"));
                paint();
                backTo(images);
            }
            // Start new and Duplicate each add a file, making three in all. The new ones are 1.png
            // and 2.png even though the seeded work is 5.
            assertEquals(3, savedDir().list().length);
            assertTrue(savedDir().child("1.png").exists() && savedDir().child("2.png").exists());
        });
    }

    @Test
    public void saveToAlbumAndShareOpenTheEffectsAndBackClosesThePopupFirst() throws Throwable {
        run(() -> {
            savedWork(1, 1, 5, 0xff0000ff, 1_000_000_000_000L);
            openCategory("Mandalas");
            Screen images = game().getScreen();
            for (String button : new String[]{"Save to album", "Share"}) {
                popupOf(1);
                tap(textButton(button));
                assertSame(screens().afterEffectsScreen, game().getScreen());
                backTo(images);
            }
            popupOf(1);
            // With the popup open, the first back only closes the popup; the second back leaves
            // the screen.
            back();
            assertNull(textButton("Close"));
            assertSame(images, game().getScreen());
            back();
            assertSame(screens().categoriesScreen, game().getScreen());
        });
    }

    @Test
    public void deleteAsksFirstThenShowsTheNextSaveOrNone() throws Throwable {
        run(() -> {
            FileHandle older = savedWork(1, 1, 4, 0xff0000ff, 1_000_000_000_000L);
            FileHandle newer = savedWork(1, 1, 5, 0x00ff00ff, 1_100_000_000_000L);
            openCategory("Mandalas");
            Group tile = tile(1);

            popupOf(1);
            tap(textButton("Delete"));
            // Delete swaps the actions for a confirmation, so Continue is gone; Close then
            // cancels.
            assertNull(textButton("Continue"));
            tap(textButton("Close"));
            assertTrue("a cancelled delete keeps the file", newer.exists());

            popupOf(1);
            tap(textButton("Delete"));
            tap(textButton("Delete forever"));
            assertFalse(newer.exists());
            // With the newer save gone, the tile falls back to save 4.
            assertEquals(4L, field(tile, "fileNameId"));

            popupOf(1);
            tap(textButton("Delete"));
            tap(textButton("Delete forever"));
            assertFalse(older.exists());
            // With no save left, the tile returns to -1 and its popup has no Delete button.
            assertEquals(-1L, field(tile, "fileNameId"));
            popupOf(1);
            assertNull(textButton("Delete"));
        });
    }
}
