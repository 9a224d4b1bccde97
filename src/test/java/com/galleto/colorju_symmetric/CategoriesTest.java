/*
 * Tests the categories screen. Each category has a tile with a label and an atlas icon, and
 * category 1 sits above category 2. A tap opens that category's images, and Back steps back to the
 * main screen. The screen also has a more-apps image that starts a store intent and a Gallery
 * button. label, icon and openCategory are also used by other tests to reach categories.
 */
package com.galleto.colorju_symmetric;

import android.content.Intent;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.galleto.colorju_symmetric.phone.Phone;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CategoriesTest extends AppTest {

    static Label label(String text) throws Exception {
        // Finds the first visible Label whose text matches exactly, or null.
        return find(Label.class, label -> label.getText().toString().equals(text));
    }

    static Image icon(String region) throws Exception {
        // The instanceof checks come before the casts, so images with another drawable or a region
        // from outside an atlas are skipped.
        return find(Image.class, image -> image.getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) image.getDrawable()).getRegion() instanceof TextureAtlas.AtlasRegion
                && region.equals(((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) image.getDrawable()).getRegion()).name));
    }

    /**
     * Opens the category whose label reads name: a tap on its tile, through the label.
     */
    static void openCategory(String name) throws Exception {
        tap(textButton("Open"));
        // Two frames after Open give the categories screen time to place its tiles before the
        // label is searched.
        frames(2);
        tap(label(name));
    }

    @Test
    public void oneTilePerFolderLowestIdOnTopAndATapOpensItsImages() throws Throwable {
        run(() -> {
            tap(textButton("Open"));
            frames(2);
            Label mandalas = label("Mandalas"), symmetric = label("Symmetric");
            // Stage y grows upward, so the higher y belongs to the tile nearer the top.
            assertTrue("category 1 above category 2", mandalas.getY() > symmetric.getY());
            assertNotNull(icon("mandalas"));
            assertNotNull(icon("symmetric"));

            tap(symmetric);
            // catId is read by reflection from the images screen that the tap opened.
            assertEquals(2, field(game().getScreen(), "catId"));
            back();
            assertSame(screens().categoriesScreen, game().getScreen());
            back();
            assertSame(screens().mainScreen, game().getScreen());
        });
    }

    @Test
    public void galleryAndMoreAppsButtons() throws Throwable {
        run(() -> {
            tap(textButton("Open"));
            Texture moreAppsImage = ColorjuSymmetric.getMyAssetManager().get("images/more_apps.png", Texture.class);
            // The more-apps image is matched by texture identity with the asset manager's loaded
            // texture.
            tap(find(Image.class, image -> image.getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture() == moreAppsImage));
            waitFor(() -> Phone.startedIntents.size() == 1);
            Intent moreApps = Phone.startedIntents.get(0);
            assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio", moreApps.getDataString());

            tap(textButton("Gallery"));
            // Compared by simple class name only.
            assertEquals("GalleryScreen", game().getScreen().getClass().getSimpleName());
        });
    }
}
