/*
 * Tests the Next popup on the after-effects screen. It covers saving to the album when permission
 * is granted, when it is refused and when the media store write fails, sharing twice, and leaving
 * with Back or Skip. Every test first paints and opens the effects through openEffects. It then
 * uses next to pick a popup button and wait for the work to finish. Results are checked in the
 * files read back through MediaStoreStandIn.file, in the public Pictures folder, and in
 * Phone.startedIntents.
 */
package com.galleto.colorju_symmetric;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galleto.colorju_symmetric.phone.MediaStoreStandIn;
import com.galleto.colorju_symmetric.phone.Phone;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AlbumAndShareTest extends AfterEffectsTest {

    /**
     * Taps Next to open the popup, then the named button. Five frames pass before worked waits for
     * the screen's pending overlay to leave the stage.
     */
    static void next(String button) throws Exception {
        tap(textButton("Next"));
        tap(textButton(button));
        frames(5);
        worked();
    }

    /**
     * Pixel coordinates in the 1024 x 1024 picture with y down: 90 px in from the right edge and
     * 24 px up from the bottom, where the saved file is expected to be dark.
     */
    static final int[] WATERMARK = {1024 - 90, 1024 - 24};

    @Test
    public void saveToAlbumAsksThenStoresTheEffectedPictureWithTheWatermark() throws Throwable {
        run(() -> {
            openEffects();
            effect(107);
            // Read from the shown picture before saving, so the saved copy can be compared with
            // what the screen showed.
            Color[] shown = picture(CELL, WATERMARK);
            next("Save to album");
            assertNotNull(CategoriesTest.label("Saved to album"));
            Color[] saved = png(MediaStoreStandIn.file(1), CELL, WATERMARK, OUTSIDE);
            assertColour(shown[0], saved[0]);
            // An average brightness below 0.6 at WATERMARK means the watermark was written into
            // the file.
            assertTrue("the watermark", brightness(saved[1]) < 0.6f);
            assertTrue("vintage corners", brightness(saved[2]) < 0.8f);
        });
    }

    @Test
    public void aRefusedPermissionSavesNothing() throws Throwable {
        run(() -> {
            openEffects();
            // With tapsAllow false the permission request is refused, so no label appears and file
            // 1 is never written.
            Phone.tapsAllow = false;
            next("Save to album");
            assertNull(CategoriesTest.label("Saved to album"));
            assertFalse(MediaStoreStandIn.file(1).exists());
        });
    }

    @Test
    public void whenTheMediaStoreWriteFailsTheFileGoesToTheAlbumFolder() throws Throwable {
        run(() -> {
            openEffects();
            // Replacing the folder with a plain file makes the media store write fail, so the
            // picture is expected to land in the public Pictures folder instead.
            new FileHandle(MediaStoreStandIn.DIR).deleteDirectory();
            new FileHandle(MediaStoreStandIn.DIR).writeString("not a folder", false);
            next("Save to album");
            Actor savedMessage = (Actor) field(screens().afterEffectsScreen, "savedToAlbumPopup");
            waitFor(savedMessage::hasParent);
            File[] album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
            assertEquals(1, album.length);
            // The file name must be the prefix, a run of digits, an underscore, six digits and
            // .png.
            assertTrue(album[0].getName().matches("colorju-symmetric-\\d+_\\d{6}\\.png"));
            // Red at CELL and not at BELOW_CELL shows that the fallback file holds the painted
            // picture.
            assertTrue(redOnTop(png(album[0], CELL, BELOW_CELL)));
        });
    }

    @Test
    public void shareStoresThePictureUnderItsNameAndStartsTheShareSheet() throws Throwable {
        run(() -> {
            openEffects();
            next("Share");
            effect(6);
            next("Share");
            // Both shares start an intent; only the second, at index 1, is inspected.
            waitFor(() -> Phone.startedIntents.size() == 2);
            Intent chooser = Phone.startedIntents.get(1);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The second share is stored as item 2. The assertion after it checks that item 1 from
            // the first share is gone.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", picture.toString());
            assertFalse("the earlier share was replaced", MediaStoreStandIn.file(1).exists());
            Color[] shared = png(MediaStoreStandIn.file(2), CELL, LINE);
            assertTrue(brightness(shared[1]) > 0.9f);
        });
    }

    @Test
    public void skipReturnsToTheImagesAndBackClosesThePopupFirst() throws Throwable {
        run(() -> {
            openEffects();
            tap(textButton("Next"));
            // The first Back only closes the popup: Skip disappears and the screen stays. The
            // second Back then returns to the editor.
            back();
            assertNull(textButton("Skip"));
            assertEquals(screens().afterEffectsScreen, game().getScreen());
            back();
            assertEquals(screens().editingScreen, game().getScreen());
            tap(textButton("Done"));
            waitFor(() -> game().getScreen() == screens().afterEffectsScreen);
            tap(textButton("Next"));
            tap(textButton("Skip"));
            assertEquals("ImagesScreen", game().getScreen().getClass().getSimpleName());
        });
    }
}
