/*
 * Draws one selectable effect option as a group holding an icon, a localized caption under it, a
 * ring just around the icon and a larger selection ring that is attached only while the option is
 * selected. A click first passes the constructor's id to AfterEffectsImage.setEffect, then clears
 * the selection ring on every button in the shared unclickingButtons array and attaches this
 * button's ring. Buttons sharing one array therefore act as a radio group, as long as the array
 * holds all of them. makeFirstButtonClicked marks a button selected without calling setEffect.
 */
package com.galleto.colorju_symmetric.buttons;

import static com.galleto.colorju_symmetric.screens.EditingScreen.UNIT_WIDTH;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.editor.AfterEffectsImage;
import com.galleto.colorju_symmetric.other.MyAssetManager;

public class AfterEffectButton extends Group implements Disposable {
    /**
     * Sizes are in UNIT_WIDTH multiples: the button is 1.1 wide and 1 tall, and the icon is a 0.7
     * square.
     */
    public static final float buttonHeight = UNIT_WIDTH * 1, buttonWidth = UNIT_WIDTH * 1.1F, imageWidth = UNIT_WIDTH * 0.7F;
    private int id;
    private final AfterEffectsImage afterEffectsImage;
    private final Array<AfterEffectButton> unclickingButtons;
    private final SuperLabel label;
    private final Image indicator;

    public AfterEffectButton(int id, String key, String imageKey, AfterEffectsImage afterEffectsImage, Array<AfterEffectButton> unclickingButtons) {
        this.id = id;
        this.afterEffectsImage = afterEffectsImage;
        this.unclickingButtons = unclickingButtons;
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        // Blocks until the atlas is loaded, so the get calls below can return it.
        myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
        Image image = new Image(new TextureRegion(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion(imageKey)));
        image.setSize(imageWidth, imageWidth);
        // Centres the icon horizontally and puts it against the top edge: with UNIT_WIDTH 100 it
        // sits at x = (110 - 70) / 2 = 20, y = 100 - 70 = 30, leaving 30 below for the caption.
        image.setPosition((buttonWidth - imageWidth) * 0.5F, buttonHeight - imageWidth);
        addActor(image);
        label = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString(key), (int) (UNIT_WIDTH * 0.35F), Color.BLACK, null, 0);
        label.setWidth(0);
        label.setAlignment(Align.center);
        label.setPosition(buttonWidth * 0.5F, 0);
        addActor(label);
        this.setSize(buttonWidth, buttonHeight);
        Image highlighter = new Image(new TextureRegion(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("effect_circle")));
        float hMar = UNIT_WIDTH * 0.01F;
        highlighter.setSize(image.getWidth() + hMar * 2, image.getHeight() + hMar * 2);
        highlighter.setPosition(image.getX() - hMar, image.getY() - hMar);
        // Inserted at the caption's index, so the ring is drawn over the icon and under the
        // caption.
        addActorBefore(label, highlighter);
        float mar = UNIT_WIDTH * 0.08F;
        indicator = new Image(new TextureRegion(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("effect_circle_selected")));
        indicator.setSize(image.getWidth() + mar * 2, image.getHeight() + mar * 2);
        // The ring is 8% of a unit larger on each side and shifted down by 1.8 margins: with
        // UNIT_WIDTH 100 it is 86 square at (12, 15.6).
        indicator.setPosition(image.getX() - mar, image.getY() - mar * 1.8F);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Uses the constructor parameter id, not the id field.
                afterEffectsImage.setEffect(id);
                onClick();
            }
        });
    }

    /**
     * Clearing every button first also clears this one, so the indicator is reinserted before the
     * caption and never appears twice.
     */
    private void onClick() {
        for (int i = 0; i < unclickingButtons.size; i++) {
            unclickingButtons.get(i).unclick();
        }
        this.addActorBefore(label, indicator);
    }

    public void makeFirstButtonClicked() {
        onClick();
    }

    private void unclick() {
        indicator.remove();
    }

    @Override
    public void dispose() {
        // Only the caption is disposed here.
        label.dispose();
    }
}
