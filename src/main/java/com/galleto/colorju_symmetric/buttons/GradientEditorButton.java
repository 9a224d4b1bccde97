/*
 * A square button that shows an image inside a circular frame and, when clicked, hands its id to
 * its GradientEditor through setGradientId. The editor answers by calling setSelected on the
 * matching buttons, which removes the selection ring from every button in the shared list and then
 * adds this button's ring, so each list shows at most one ring.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Util;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class GradientEditorButton extends Group {
    /**
     * Side of every button, also read by GradientEditor for its layout.
     */
    public static final float imageWidth = EditingScreen.UNIT_WIDTH * 0.7f;
    private final GradientEditor gradientEditor;
    private final Array<GradientEditorButton> unclickingButtons;
    private final Image indicator;
    private int id;

    /**
     * Loads the texture synchronously with linear filtering; static so it can run inside the
     * this(...) call before the object exists.
     */
    private static Image getImage(String imagePath) {
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load(imagePath, Texture.class, Util.getTextureParamLinear());
        myAssetManager.finishLoadingAsset(imagePath);
        return new Image(myAssetManager.get(imagePath, Texture.class));
    }

    public GradientEditorButton(int id, String imagePath, GradientEditor gradientEditor,
                                     Array<GradientEditorButton> unclickingButtons) {
        this(id, getImage(imagePath), gradientEditor, unclickingButtons);
    }

    public GradientEditorButton(int id, Image img, GradientEditor gradientEditor,
                         Array<GradientEditorButton> unclickingButtons) {
        this.id = id;
        this.gradientEditor = gradientEditor;
        this.unclickingButtons = unclickingButtons;
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        myAssetManager.finishLoadingAsset("buttons/buttons.atlas");

        // The image fills the button, and the group is sized to it, so the larger frame and ring
        // drawn outside it do not add to the width and height GradientEditor lays out.
        img.setSize(imageWidth, imageWidth);
        img.setPosition(0, 0);
        addActor(img);
        setSize(imageWidth, imageWidth);

        float borderPadding = EditingScreen.UNIT_WIDTH * 0.01f;
        TextureRegion gradientCircleRegion = new TextureRegion(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("gradient_circle"));
        Image gradientCircle = new Image(gradientCircleRegion);
        // The frame is 1% of a unit larger on each side and is added after the image so it draws
        // on top.
        gradientCircle.setSize(img.getWidth() + 2 * borderPadding, img.getHeight() + 2 * borderPadding);
        gradientCircle.setPosition(img.getX() - borderPadding, img.getY() - borderPadding);
        addActor(gradientCircle);

        // The ring is 8% of a unit larger per side and shifted further down; it is created but not
        // added, so the button starts unselected.
        borderPadding = EditingScreen.UNIT_WIDTH * 0.08f;
        TextureRegion indicatorRegion = new TextureRegion(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("effect_circle_selected"));
        indicator = new Image(indicatorRegion);
        indicator.setSize(img.getWidth() + 2 * borderPadding, img.getHeight() + 2 * borderPadding);
        indicator.setPosition(img.getX() - borderPadding, img.getY() - borderPadding * 1.8f);


        // A click does not show the ring directly; it goes through the editor, which calls
        // setSelected back.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickAction();
            }
        });
    }

    public void onClickAction() {
        gradientEditor.setGradientId(id);
    }

    public void setSelected() {
        onClick();
    }

    private void unclick() {
        indicator.remove();
    }

    /**
     * Clears every button in the list, this one included, before adding the ring; Actor.remove on
     * an actor with no parent does nothing.
     */
    private void onClick() {
        for (int i = 0; i < unclickingButtons.size; i++) {
            unclickingButtons.get(i).unclick();
        }
        addActor(indicator);
    }
}
