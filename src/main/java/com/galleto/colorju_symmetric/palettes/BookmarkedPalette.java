/*
 * Shows a row of five bookmarked colors beside the color indicator and keeps them in step with the
 * values stored through DataAccess. The colors are pixels in the first row of a small pixmap. Each
 * swatch image samples one pixel of a texture made from that pixmap, so writing the pixmap and
 * redrawing the texture updates every swatch at once. Clicking a swatch sends its color to the
 * color indicator and the HSVChooser, and addColor pushes a new color onto the front of the row.
 */
package com.galleto.colorju_symmetric.palettes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.buttons.ColorIndicator;
import com.galleto.colorju_symmetric.other.DataAccess;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.screens.EditingScreen;

import java.nio.ByteBuffer;

public class BookmarkedPalette extends Group implements Disposable {
    /**
     * Direct view of the pixmap's pixel memory: byte offset i * 4 holds slot i's color.
     */
    private final ByteBuffer byteBuffer;
    private final Pixmap pixmap;
    private final Texture colorTexture;
    private final ColorIndicator colorIndicator;
    /**
     * Must be set through setHsvChooser before any swatch is clicked, since changeColor calls it.
     */
    private HSVChooser hsvChooser;

    public BookmarkedPalette(ColorIndicator colorIndicator) {
        this.colorIndicator = colorIndicator;
        // Starts just right of the color indicator, with a gap of a tenth of the toolbar height.
        setPosition(colorIndicator.getX() + colorIndicator.getWidth() + EditingScreen.toolBarHeight * 0.1f, 0);
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        // Blocks until the atlas is loaded, so that the get call can return it.
        myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
        TextureAtlas textureAtlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);
        TextureRegion textureRegion = new TextureRegion(textureAtlas.findRegion("bookmarks_circle"));

        Array<Image> images = new Array<>();
        pixmap = new Pixmap(8, 2, Pixmap.Format.RGBA8888);
        byteBuffer = pixmap.getPixels();
        // each bookmarked color is one RGBA8888 pixel (4 bytes) in the first row
        DataAccess dataAccess = ColorjuSymmetric.getDataAccess();
        byteBuffer.putInt(0, dataAccess.getBookmarkedColor(0));
        byteBuffer.putInt(4, dataAccess.getBookmarkedColor(1));
        byteBuffer.putInt(8, dataAccess.getBookmarkedColor(2));
        byteBuffer.putInt(12, dataAccess.getBookmarkedColor(3));
        byteBuffer.putInt(16, dataAccess.getBookmarkedColor(4));
        colorTexture = new Texture(pixmap);
        // Nearest filtering keeps each stretched one-pixel region a flat color instead of blending
        // it with neighboring pixels.
        colorTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        float elementSize = EditingScreen.toolBarHeight * 0.9f;
        // The 0.05 margin below, the 0.9 element height and the 0.05 left above fill the toolbar
        // height, which centers the row.
        float y = EditingScreen.toolBarHeight * 0.05f;
        for (int i = 0; i < 5; i++) {
            Image colorImage = new Image(new TextureRegion(colorTexture, i, 0, 1, 1));
            // Inset by one unit so the swatch sits inside the circle frame drawn over it.
            colorImage.setSize(elementSize - 1f, elementSize - 1.5f);
            float x = i * elementSize;
            colorImage.setPosition(x + 1f, y + 1f);
            addActor(colorImage);
            int colorId = i;
            colorImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Reads the pixmap at click time, so the swatch gives its current color even
                    // after addColor has shifted the row.
                    changeColor(pixmap.getPixel(colorId, 0));
                }
            });

            Image circle = new Image(textureRegion);
            circle.setSize(1.02f * elementSize, elementSize);
            circle.setPosition(x, y);
            // The frame ignores touches, so clicks fall through to the swatch beneath it.
            circle.setTouchable(Touchable.disabled);
            images.add(circle);
        }

        // Frames are added only after every swatch, so they draw on top of all of them.
        for(Image image: images){
            addActor(image);
        }
    }

    /**
     * Shifts each color one slot to the right, drops the one in slot 4 and writes intColor into
     * slot 0. Slots are moved from the highest down, so each value is read before it is
     * overwritten. For example, A,B,C,D,E becomes N,A,B,C,D. Every changed slot is also saved
     * through DataAccess.
     */
    public void addColor(int intColor){
        changeBookmarkedColor(4, byteBuffer.getInt(12));
        changeBookmarkedColor(3, byteBuffer.getInt(8));
        changeBookmarkedColor(2, byteBuffer.getInt(4));
        changeBookmarkedColor(1, byteBuffer.getInt(0));
        changeBookmarkedColor(0, intColor);

        // Uploads the changed pixmap into the texture so the swatches show the new order.
        colorTexture.draw(pixmap, 0, 0);
    }

    private void changeBookmarkedColor(int i, int intColor){
        byteBuffer.putInt(i * 4, intColor);
        ColorjuSymmetric.getDataAccess().setBookmarkedColor(i, intColor);
    }

    private void changeColor(int intColor){
        // The int is read as RGBA8888, the layout that getPixel returns.
        Color color = new Color(intColor);
        colorIndicator.changeColor(color.r, color.g, color.b);
        hsvChooser.setColor(color.r, color.g, color.b);
    }

    public void setHsvChooser(HSVChooser hsvChooser) {
        this.hsvChooser = hsvChooser;
    }

    @Override
    public void dispose() {
        colorTexture.dispose();
        pixmap.dispose();
    }
}
