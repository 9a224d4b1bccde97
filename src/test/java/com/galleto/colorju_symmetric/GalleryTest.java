/*
 * Tests the gallery of saved works, which is reached from the main screen through Open and then
 * Gallery. openGallery returns the screen it lands on, so tests can come back to it. works waits
 * until the screen's editableImages array holds the expected number of works, then orders them
 * from the top down. The tests seed saves first, then check paging, the empty notice and the
 * actions in a work's popup.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.galleto.colorju_symmetric.CategoriesTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class GalleryTest extends AppTest {

    static Screen openGallery() throws Exception {
        tap(textButton("Open"));
        tap(textButton("Gallery"));
        return game().getScreen();
    }

    /**
     * The works on the gallery page shown, from the top down, once all have loaded.
     */
    static List<Actor> works(int count) throws Exception {
        // Waiting on the count keeps the test from reading a page whose works are still loading.
        Object gallery = game().getScreen();
        waitFor(() -> ((Array<?>) field(gallery, "editableImages")).size == count);
        List<Actor> works = new ArrayList<>();
        for (Object work : (Array<?>) field(gallery, "editableImages")) works.add((Actor) work);
        // Sorts by Y, largest first, because scene2d's Y axis points up, so the first entry is the
        // top work.
        works.sort((a, b) -> Float.compare(b.getY(), a.getY()));
        return works;
    }

    @Test
    public void anEmptyGallerySaysSo() throws Throwable {
        run(() -> {
            openGallery();
            assertNotNull(label("Empty"));
            back();
            assertSame(screens().categoriesScreen, game().getScreen());
        });
    }

    @Test
    public void worksNewestFirstEightToAPage() throws Throwable {
        run(() -> {
            // The first two arguments change with id: id 1 gives (2, 1), id 2 gives (1, 2), id 3
            // gives (2, 2) and id 4 gives (1, 1). The last argument grows by 1000 per id.
            for (int id = 1; id <= 9; id++) savedWork(1 + id % 2, 1 + id / 2 % 2, id, 0x336699ff, 1_000_000_000_000L + id * 1000L);
            openGallery();
            List<Long> ids = new ArrayList<>();
            for (Actor work : works(8)) ids.add((Long) field(work, "fileNameId"));
            // Eight works fit on a page, highest id first, so id 1 is pushed to the second page
            // and the first page has no Previous button.
            assertEquals(List.of(9L, 8L, 7L, 6L, 5L, 4L, 3L, 2L), ids);
            assertNull(textButton("Previous"));

            tap(textButton("Next"));
            assertEquals(1L, field(works(1).get(0), "fileNameId"));
            assertNull(textButton("Next"));
            tap(textButton("Previous"));
            assertEquals(9L, field(works(8).get(0), "fileNameId"));
        });
    }

    @Test
    public void aWorksPopupContinuesSavesSharesOrDeletes() throws Throwable {
        run(() -> {
            savedWork(1, 1, 1, 0x336699ff, 1_000_000_000_000L);
            FileHandle newest = savedWork(2, 1, 2, 0x993366ff, 1_100_000_000_000L);
            Screen gallery = openGallery();

            // The first of the sorted works is the top one, expected here to be id 2, the save
            // given the larger last argument.
            tap(works(2).get(0));
            // The gallery's popup offers no Duplicate button.
            assertNull(textButton("Duplicate"));
            tap(textButton("Save to album"));
            assertSame(screens().afterEffectsScreen, game().getScreen());
            backTo(gallery);

            tap(works(2).get(0));
            tap(textButton("Continue"));
            assertSame(screens().editingScreen, game().getScreen());
            assertEquals(2L, field(screens().editingScreen, "fileNameId"));
            backTo(gallery);

            tap(works(2).get(0));
            tap(textButton("Delete"));
            // Delete only asks; Delete forever is what removes the file.
            tap(textButton("Delete forever"));
            assertNotNull(label("Deleted"));
            assertFalse(newest.exists());
        });
    }
}
