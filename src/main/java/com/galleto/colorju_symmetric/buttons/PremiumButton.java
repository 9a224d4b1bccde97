/*
 * Toolbar button shown only to users without premium. A click opens a full-screen popup that
 * slides up and fades in, with a title, a description and a go-premium button. A tap on the
 * backdrop closes the popup. Go-premium closes it and starts a purchase with this object as
 * listener. On a successful purchase the button removes itself, premium is recorded and the
 * after-effects screen's watermark button is updated. addToGroup must run before a click, because
 * the no-argument onClick opens the popup in the group stored there.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.Localizer;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.PurchaseListener;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class PremiumButton extends SuperImageButton implements Disposable, PurchaseListener {

    /**
     * Set by addToGroup; the no-argument onClick adds the popup to this group.
     */
    private Group popupGroup;
    private final Group popup, popupContainer;
    private final SuperTextButton goPremiumButton;
    private final SuperLabel descriptionLabel, premiumLabel;

    public PremiumButton() {
        super("buttons/buttons.atlas", "premium", "premium", EditingScreen.toolBarHeight, EditingScreen.toolBarHeight);
        // The padding used between the stacked popup elements.
        float p = EditingScreen.UNIT_WIDTH * 0.5f;
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

        popup = new Group();
        {
            // There is no load call here, so the theme texture must already be loaded in the asset
            // manager.
            TextureRegion separator = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
            separator.setRegion(6, 0, 1, 1);
            Image popupBackground = new Image(separator);
            // The backdrop covers the whole screen. Taps on the container hit its own background
            // image first, so only taps outside it close the popup.
            popupBackground.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            popup.addActor(popupBackground);

            popupBackground.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    popup.remove();
                }
            });
        }


        popupContainer = new Group();
        {
            TextureRegion separator = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
            separator.setRegion(7, 0, 1, 1);
            Image containerBackground = new Image(separator);
            containerBackground.setWidth(Gdx.graphics.getWidth());
            popupContainer.addActor(containerBackground);

            popup.addActor(popupContainer);

            Localizer localizer = ColorjuSymmetric.getLocalizer();
            goPremiumButton = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("go_premium"),
                    "buttons/buttons.atlas", "button_two", "button_on", (int)(Gdx.graphics.getWidth() * 0.1f),
                    new Color(0xE1FFE8FF), null, 0){
                @Override
                public void onClick() {
                    goPremium();
                }
            };
            // Widens the button by 10% of the screen width beyond its own width, then centres it.
            goPremiumButton.setWidth(goPremiumButton.getWidth() + Gdx.graphics.getWidth() * 0.1f);
            // Elements stack bottom-up: the button at 2p, then the description, then the title,
            // with p between each.
            goPremiumButton.setPosition((Gdx.graphics.getWidth() - goPremiumButton.getWidth()) * 0.5f, p * 2);

            popupContainer.addActor(goPremiumButton);

            descriptionLabel = new SuperLabel("lang/SouciSansNF.ttf", "No Ads\nNo Watermark Logo",
                    (int) (Gdx.graphics.getWidth() * 0.1f), new Color(0xFFFAD5FF), null, 0);
            descriptionLabel.setWidth(Gdx.graphics.getWidth() * 0.9f);
            descriptionLabel.setAlignment(Align.center);
            descriptionLabel.setX((Gdx.graphics.getWidth() - descriptionLabel.getWidth()) * 0.5f);
            descriptionLabel.setY(goPremiumButton.getY() + goPremiumButton.getHeight() + p);

            popupContainer.addActor(descriptionLabel);
            descriptionLabel.layout();

            premiumLabel = new SuperLabel("lang/SouciSansNF.ttf", "Premium", (int) (Gdx.graphics.getWidth() * 0.15f),
                    new Color(0xFFFAD5FF), null, 0);
            premiumLabel.setWidth(Gdx.graphics.getWidth() * 0.9f);
            premiumLabel.setAlignment(Align.center);
            premiumLabel.setX((Gdx.graphics.getWidth() - premiumLabel.getWidth()) * 0.5f);
            premiumLabel.setY(descriptionLabel.getY() + descriptionLabel.getHeight() + p);

            popupContainer.addActor(premiumLabel);
            premiumLabel.layout();

            // The container background ends p above the title.
            containerBackground.setHeight(premiumLabel.getY() + premiumLabel.getHeight() + p);


            popupContainer.setSize(containerBackground.getWidth(), containerBackground.getHeight());
            // The container is centred vertically; onClick animates towards this y.
            popupContainer.setY((Gdx.graphics.getHeight() - popupContainer.getHeight()) * 0.5f);

        }
    }

    /**
     * Stores popupGroup even when premium. If premium, removes the button and returns false.
     * Otherwise, dirRT treats x as the right edge and dirUp treats y as the top edge, then the
     * button is added and true is returned.
     */
    public boolean addToGroup(Group group, float x, float y, boolean dirRT, boolean dirUp, Group popupGroup) {
        this.popupGroup = popupGroup;
        if (ColorjuSymmetric.getDataAccess().isPremium()) {
            remove();
            return false;
        }
        setPosition(x - (dirRT ? getWidth() : 0), y - (dirUp ? getHeight() : 0));
        group.addActor(this);
        return true;
    }

    private void goPremium() {
        // Closes the popup before the purchase starts.
        popup.remove();
        ColorjuSymmetric.purchase(this);
    }

    @Override
    public void onPurchase() {
        remove();
        ColorjuSymmetric.getDataAccess().setToPremium();
        ColorjuSymmetric.getScreens().afterEffectsScreen.addOrRemoveRemoveWatermarkLogoButton(false);
    }

    @Override
    public void onClick() {
        onClick(popupGroup);
    }

    public void onClick (Group stage) {
        // Drops any running animation before restarting it. The container starts at half its
        // centred y, fully transparent. For example, centred y 600 starts at 300. It then moves up
        // over 0.2 s while fading in over 0.3 s.
        popupContainer.clearActions();
        float y = popupContainer.getY();
        popupContainer.setY(popupContainer.getY() * 0.5f);
        popupContainer.setColor(1,1,1,0);
        MoveToAction moveUptAction = Actions.moveTo(popupContainer.getX(), y, 0.2f);
        moveUptAction.setInterpolation(Interpolation.fade);
        popupContainer.addAction(moveUptAction);
        popupContainer.addAction(Actions.fadeIn(0.3f));

        // Adding the popup last starts the animation as it appears.
        stage.addActor(popup);
    }

    public boolean removePopup() {
        // True only if the popup was attached to a parent.
        return popup.remove();
    }

    @Override
    public void dispose() {
        // Disposes the labels and the button created in the constructor.
        descriptionLabel.dispose();
        premiumLabel.dispose();
        goPremiumButton.dispose();
    }
}
