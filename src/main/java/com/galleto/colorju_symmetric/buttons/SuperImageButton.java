/*
 * Builds an image button from two atlas regions, loading the atlas synchronously through the
 * shared asset manager, and forwards each click to the subclass's onClick after the library's own
 * click handling; cancel drops a press still in progress so it ends without a click.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;

public abstract class SuperImageButton extends ImageButton {
    /**
     * Kept so cancel reaches the same listener that was attached in the constructor.
     */
    private final ClickListener clickListener;

    public SuperImageButton(String atlasName, String imageOriName, String imageOnName, float width, float height) {
        super(new ImageButtonStyle());

        MyAssetManager assets = ColorjuSymmetric.getMyAssetManager();
        assets.load(atlasName, TextureAtlas.class);
        // Blocks until the atlas is loaded, so get can return it during construction.
        assets.finishLoadingAsset(atlasName);
        TextureAtlas atlas = assets.get(atlasName, TextureAtlas.class);

        TextureRegionDrawable upDrawable = new TextureRegionDrawable(atlas.findRegion(imageOriName));
        TextureRegionDrawable downDrawable = new TextureRegionDrawable(atlas.findRegion(imageOnName));

        getStyle().up = upDrawable;
        getStyle().down = downDrawable;

        clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClick();
            }
        };
        addListener(clickListener);

        setSize(width, height);
    }

    public abstract void onClick();

    public void cancel() {
        clickListener.cancel();
    }

}
