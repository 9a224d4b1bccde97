/*
 * Tests the images screen's tiles and the path loader on its own. Tiles are looked up by imageId
 * after tiles has waited for every tile to load. Each tile's lineMap, a 1024 by 1024 grid of
 * booleans, is scored by symmetry against mirror, flip, half-shift and rotation transforms. A
 * drawing counts as matching a transform when over 98% of its line pixels map onto line pixels,
 * and as not matching when under half do.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.galleto.colorju_symmetric.converter.Loader;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static com.galleto.colorju_symmetric.CategoriesTest.openCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ImagesScreenTest extends AppTest {

    interface Transform {
        int[] apply(int x, int y);
    }

    /**
     * Points off the 1024-square picture count as no line. Rows are flipped, so y = 0 reads the
     * last stored row, index 1023 * 1024 + x.
     */
    static boolean line(boolean[] lineMap, int x, int y) {
        return x >= 0 && y >= 0 && x < 1024 && y < 1024 && lineMap[(1023 - y) * 1024 + x];
    }

    /**
     * The share of the line pixels whose image under the transform, where it falls on the
     * picture, is a line pixel too (within one pixel).
     */
    static double symmetry(boolean[] lineMap, Transform transform) {
        // inside counts line pixels whose image stays at least two pixels in from every edge, so
        // the 3 by 3 search below never leaves the picture. matched counts those with a line pixel
        // somewhere in that block.
        int inside = 0, matched = 0;
        for (int y = 0; y < 1024; y++)
            for (int x = 0; x < 1024; x++) {
                if (!line(lineMap, x, y)) continue;
                int[] q = transform.apply(x, y);
                if (q[0] < 2 || q[1] < 2 || q[0] > 1021 || q[1] > 1021) continue;
                inside++;
                search:
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++)
                        if (line(lineMap, q[0] + dx, q[1] + dy)) {
                            matched++;
                            break search;
                        }
            }
        return inside == 0 ? 0 : matched / (double) inside;
    }

    static Array<?> tiles() throws Exception {
        Object screen = game().getScreen();
        int count = ((Array<?>) field(screen, "fileDatas")).size;
        // Waits until there is one tile for each entry in fileDatas, so lookups see every tile.
        waitFor(() -> ((Array<?>) field(screen, "editableImages")).size == count);
        return (Array<?>) field(screen, "editableImages");
    }

    static Group tile(int imageId) throws Exception {
        for (Object tile : tiles()) if ((Integer) field(tile, "imageId") == imageId) return (Group) tile;
        throw new AssertionError("no tile " + imageId);
    }

    static boolean[] lineMap(int imageId) throws Exception {
        return (boolean[]) field(tile(imageId), "lineMap");
    }

    static final Transform MIRROR = (x, y) -> new int[]{1024 - x, y};
    static final Transform FLIP = (x, y) -> new int[]{x, 1024 - y};
    /**
     * Moves each half onto the other: x = 100 goes to 612 and x = 700 goes to 188.
     */
    static final Transform HALF_SHIFT = (x, y) -> new int[]{x < 512 ? x + 512 : x - 512, y};

    @Test
    public void eachDrawingIsDrawnByTheLoaderOfItsPrefix() throws Throwable {
        run(() -> {
            openCategory("Mandalas");
            assertEquals(3, tiles().size);
            boolean[] mandala = lineMap(1), symmetric = lineMap(2), plain = lineMap(3);
            double turn = Math.toRadians(45);
            // Turns 45 degrees about (512, 512): (612, 512) goes to about (582.7, 582.7), which
            // rounds to (583, 583).
            Transform rotate = (x, y) -> new int[]{
                    (int) Math.round(512 + (x - 512) * Math.cos(turn) - (y - 512) * Math.sin(turn)),
                    (int) Math.round(512 + (x - 512) * Math.sin(turn) + (y - 512) * Math.cos(turn))};
            assertTrue(symmetry(mandala, MIRROR) > 0.98);
            assertTrue(symmetry(mandala, rotate) > 0.98);
            assertTrue(symmetry(symmetric, MIRROR) > 0.98);
            assertTrue("only mirrored, not turned", symmetry(symmetric, rotate) < 0.5);
            // Point (912, 500) is the mirror of x = 112. The symmetric drawing has a line there
            // but the plain one does not, while the plain drawing still has a line at (512, 200).
            assertTrue("drawn as it is: the left square has no mirror image",
                    line(plain, 512, 200) && line(symmetric, 1024 - 112, 500) && !line(plain, 1024 - 112, 500));

            back();
            tap(CategoriesTest.label("Symmetric"));
            boolean[] half = lineMap(1), halfHalf = lineMap(2);
            for (boolean[] map : new boolean[][]{half, halfHalf}) {
                assertTrue(symmetry(map, MIRROR) > 0.98);
                assertTrue(symmetry(map, HALF_SHIFT) > 0.98);
            }
            assertTrue(symmetry(halfHalf, FLIP) > 0.98);
            // Both Symmetric drawings repeat under mirror and half shift, but only the second also
            // repeats from top to bottom.
            assertTrue(symmetry(half, FLIP) < 0.5);
        });
    }

    @Test
    public void anArcIsNotDrawnAndThePathGoesOnFromItsEnd() throws Throwable {
        run(() -> {
            // Loads on another thread and waits up to 20 seconds; a slower result fails the test.
            Pixmap drawn = CompletableFuture.supplyAsync(() -> new Loader().load(null, "2:M 100,100 a 50,50 0 0 1 100,0 l 100,0", 1024, 1024))
                    .get(20, TimeUnit.SECONDS);
            // The arc ends at (200, 100), so the relative line after it runs to (300, 100) and
            // covers (250, 100).
            assertEquals(Color.rgba8888(Color.BLACK), drawn.getPixel(250, 100));
            // Nothing is drawn at (150, 100) on the arc's chord or at (150, 50) above it.
            assertEquals(0, drawn.getPixel(150, 100));
            assertEquals(0, drawn.getPixel(150, 50));
            onRender(drawn::dispose);
        });
    }

    @Test
    public void savedColouringsShowUnderTheLinesWithPageArrows() throws Throwable {
        run(() -> {
            savedWork(1, 1, 4, 0xff0000ff, 1_000_000_000_000L);
            savedWork(1, 1, 5, 0x00ff00ff, 1_100_000_000_000L);
            openCategory("Mandalas");
            Group tile = tile(1);
            // Of saves 4 and 5, the tile shows 5, the save seeded with the larger last argument.
            assertEquals(5L, field(tile, "fileNameId"));
            Actor colouring = (Actor) field(tile, "editableImg"), lines = (Actor) field(tile, "lineImage");
            assertTrue(onRender(() -> colouring.getZIndex() < lines.getZIndex()));
            assertNotNull(field(tile, "editableTexture"));
            Actor left = (Actor) field(tile, "paginateLeft"), right = (Actor) field(tile, "paginateRight");
            assertFalse(onRender(left::hasParent));

            // The right arrow moves to the older save; on the last save only the left arrow
            // remains.
            tap(right);
            assertEquals(4L, field(tile, "fileNameId"));
            assertTrue(onRender(left::hasParent));
            assertFalse(onRender(right::hasParent));
            tap(left);
            assertEquals(5L, field(tile, "fileNameId"));

            Actor noArrow = (Actor) field(tile(2), "paginateRight");
            assertNull("a drawing with no save has no arrows", onRender(noArrow::getParent));
        });
    }
}
