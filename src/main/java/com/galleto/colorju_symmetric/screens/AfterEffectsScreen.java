package com.galleto.colorju_symmetric.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.StreamUtils;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.buttons.AfterEffectButton;
import com.galleto.colorju_symmetric.buttons.SuperLabel;
import com.galleto.colorju_symmetric.buttons.SuperTextButton;
import com.galleto.colorju_symmetric.editor.AfterEffectsImage;
import com.galleto.colorju_symmetric.editor.EditingImage;
import com.galleto.colorju_symmetric.other.Callbackable;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * This screen displays the colored image.
 * This screen contains all effects sections (line, filter, texture).
 */

public class AfterEffectsScreen extends SuperBackableScreen implements Callbackable {
    /**
     * Height of the top bar (currently zero).
     */
    public static final float topBarHeight = EditingScreen.UNIT_WIDTH * 0f;
    /**
     * Disposes all disposable attributes (that give system disposal methods) properly at the screen disposal.
     */
    private final Array<Disposable> disposables = new Array<Disposable>();
    /**
     * Stores all extra pading between buttons, from left, right, top, bottom, etc
     */
    private final float padingX = EditingScreen.UNIT_WIDTH * 0.2f;
    private final float padingY = EditingScreen.UNIT_WIDTH * 0.1f;
    /**
     * The folder name that stores shared images. (Relative to base directory of external storage)
     */
    private final String sharingDir = "com.galleto.colorju_symmetric";
    /**
     * The image name that stores the image to be shared. (This name is fixed)
     */
    private final String sharingImage = "colorju_symmetric_sharing.png";
    /**
     * A constant prefix of saved images in Album.
     */
    private final String saveToAlbumPrefix = "colorju-symmetric-";
    /**
     * The image that will be drawn here.
     */
    private final AfterEffectsImage afterEffectsImage;
    /**
     * Stores the fileNameId when this screen showed, it will be returned from image after share (to open another image from the same category).
     */
    private long fileNameId;
    /**
     * The watermark button and the popup background height are both placed relative to this
     * button.
     */
    private SuperTextButton shareButton;
    /**
     * When the screen is a paused state (because of performing some extensive action) a pendingOverlay will be showed.
     */
    private Group pendingOverlay;
    /**
     * When the screen is active, this popup will be added, when over (by tapping any button of sharePopup or outside buttons) it will be removed from screen.
     */
    private Group sharePopup;
    /**
     * It contains all buttons in sharePopup instead of adding them to sharePopup (sharePopup fill up the entire screen).
     */
    private Group sharePopupContainer;
    /**
     * Id of the current image.
     */
    public int imageId;
    /**
     * Stores current category id.
     */
    private int catId;
    /**
     * Filter chooser scroll pane.
     */
    private ScrollPane filterChooser;
    /**
     * Keeps the track of clicking/unclicking effect-buttons in filterChooser.
     */
    private Array<AfterEffectButton> filterChooserUnclickingButtons;
    /**
     * Horizontal position of the next effect button.
     */
    private float xShift;
    /**
     * Shows in center of the Screen if any error occurred during saving or sharing the image.
     */
    private Group errorOverlay;
    /**
     * Shows in center of the Screen after the image is saved to the album.
     */
    private Group savedToAlbumPopup;
    /**
     * Keeps the track of clicking/unclicking effect-buttons in lineChooser.
     */
    private Array<AfterEffectButton> lineChooserUnclickingButtons;
    /**
     * This is the screen that onBackPressed returns to.
     */
    private Screen backScreen;
    /**
     * Represents the background of the share popup buttons.
     */
    private Image sharePopupBGImage;
    /**
     * It'll be added to sharePopup container only when the premium button is added.
     */
    private SuperTextButton removeWatermarkLogoButton;
    /**
     * The Y of the filter chooser and the line bars is read from this.
     */
    private ScrollPane lineChooser;
    private ScrollPane textureChooser;
    /**
     * This is handed to every texture button and reset through its first element in show().
     */
    private Array<AfterEffectButton> textureChooserUnclickingButtons;


    /**
     * Main constructor.
     */
    AfterEffectsScreen() {
        // textures

        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("themes/theme.png", Texture.class);
        // finishLoadingAsset blocks until the texture is loaded, so the get() calls below do not
        // fail. Each gen method repeats this, so none depends on the order in which they are
        // called.
        myAssetManager.finishLoadingAsset("themes/theme.png");

        genPendingOverlay();

        afterEffectsImage = new AfterEffectsImage();
        disposables.add(afterEffectsImage);
        afterEffectsImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Tapping the image gives it scroll focus, so scroll input goes to it.
                stage.setScrollFocus(afterEffectsImage);
            }
        });

        TextureRegion panelRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // A single texel is stretched to fill the whole panel background.
        panelRegion.setRegion(3, 0, 1, 1);
        Image panelImage = new Image(panelRegion);
        panelImage.setWidth(Gdx.graphics.getWidth());
        group.addActor(panelImage);

        SuperTextButton nextButton = new SuperTextButton(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("next"), "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * 0.8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                // Pending slide and fade actions are dropped so that only one pair runs.
                sharePopupContainer.clearActions();

                // The resting Y set by addOrRemoveRemoveWatermarkLogoButton is read before it is
                // halved. The container then slides back up to it, for example from 300 to 600
                // over 0.2 s, while fading in.
                float restingY = sharePopupContainer.getY();
                sharePopupContainer.setY(sharePopupContainer.getY() * 0.5f);
                sharePopupContainer.setColor(1, 1, 1, 0);

                MoveToAction action = Actions.moveTo(sharePopupContainer.getX(), restingY, 0.2f);
                action.setInterpolation(Interpolation.fade);
                sharePopupContainer.addAction(action);
                sharePopupContainer.addAction(Actions.fadeIn(0.3f));

                group.addActor(sharePopup);
            }
        };
        nextButton.setSize(Gdx.graphics.getWidth() - padingY * 2, EditingScreen.toolBarHeight);
        nextButton.setPosition(padingY, padingY);
        disposables.add(nextButton);
        group.addActor(nextButton);
        // The button pulses in a 0.75-second loop: pink, white, then a pause.
        nextButton.addAction(Actions.forever(Actions.sequence(Actions.color(Color.PINK, 0.25f), Actions.color(Color.WHITE, 0.25f), Actions.delay(0.25f))));

        // The panel is stacked upward from the Next button: lines, then filters, then textures.
        // Each chooser's Y is read from the one below it, so this order must be kept.
        genLineTools(nextButton.getY() + nextButton.getHeight() + padingY);
        generateFilterTools();
        generateTextureTools();

        TextureRegion bgRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        bgRegion.setRegion(0, 0, 1, 1);
        Image bgImage = new Image(bgRegion);
        bgImage.setWidth(Gdx.graphics.getWidth());
        // Inserted before panelImage so it is drawn beneath the panel.
        group.addActorBefore(panelImage, bgImage);

        TextureRegion lineBackgroundRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        lineBackgroundRegion.setRegion(4, 0, 1, 1);
        Image lineBackgroundImage = new Image(lineBackgroundRegion);
        lineBackgroundImage.setWidth(Gdx.graphics.getWidth());
        lineBackgroundImage.setHeight(padingY * 0.4f);
        lineBackgroundImage.setY(lineChooser.getY() - padingY * 0.2f);
        group.addActor(lineBackgroundImage);

        TextureRegion lineChooserRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        lineChooserRegion.setRegion(4, 0, 1, 1);
        Image lineChooserImage = new Image(lineChooserRegion);
        lineChooserImage.setWidth(Gdx.graphics.getWidth());
        lineChooserImage.setHeight(padingY * 0.4f);
        lineChooserImage.setY(lineChooser.getY() + lineChooser.getHeight() + padingY * 0.5f);
        group.addActor(lineChooserImage);

        TextureRegion filterChooserRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        filterChooserRegion.setRegion(4, 0, 1, 1);
        Image filterChooserImage = new Image(filterChooserRegion);
        filterChooserImage.setWidth(Gdx.graphics.getWidth());
        filterChooserImage.setHeight(padingY * 0.4f);
        filterChooserImage.setY(filterChooser.getY() + filterChooser.getHeight() + padingY * 0.5f);
        group.addActor(filterChooserImage);

        // The bottom panel reaches from the screen bottom to the top of the texture chooser, plus
        // padding.
        panelImage.setHeight(textureChooser.getY() + textureChooser.getHeight() + padingY);
        bgImage.setHeight(Gdx.graphics.getHeight() - panelImage.getHeight());
        bgImage.setY(panelImage.getHeight());

        Group afterEffectsImageGroup = new Group();
        // This is the space above the panel; topBarHeight is zero. For example, on a 1080 x 1920
        // screen with a 900-high panel, the image square is 1020 wide, at x 30 and y 900.
        float accessibleHeight = (Gdx.graphics.getHeight() - panelImage.getHeight() - topBarHeight);
        float minHW = Math.min(Gdx.graphics.getWidth(), accessibleHeight);
        afterEffectsImageGroup.setSize(minHW, minHW);
        afterEffectsImageGroup.setPosition((Gdx.graphics.getWidth() - minHW) * 0.5f, panelImage.getHeight() + (accessibleHeight - minHW) * 0.5f);
        // Inserted before panelImage so the panel is drawn over any part of the image that
        // overflows.
        group.addActorBefore(panelImage, afterEffectsImageGroup);

        afterEffectsImageGroup.addActor(afterEffectsImage);
        afterEffectsImage.setContainer(afterEffectsImageGroup);

        genSharePopup();
        genSavedToAlbumPopup();
        genErrorOverlay();
    }

    /**
     * It's a transparent overlay shown over the whole screen with an error label when saving or sharing the image fails.
     */
    private void genErrorOverlay() {
        errorOverlay = new Group();

        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion blackBgTextureRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        blackBgTextureRegion.setRegion(6, 0, 1, 1);
        Image fadeImage = new Image(blackBgTextureRegion);
        fadeImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        errorOverlay.addActor(fadeImage);

        TextureRegion accessibleBGRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        accessibleBGRegion.setRegion(0, 0, 1, 1);
        Image bgImage = new Image(accessibleBGRegion);
        bgImage.setSize(Gdx.graphics.getWidth(), EditingScreen.UNIT_WIDTH * 2.5f);
        bgImage.setPosition(0, Gdx.graphics.getHeight() * 0.5f - bgImage.getHeight() * 0.5f);
        errorOverlay.addActor(bgImage);

        SuperLabel label = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("error_occurred_try_again"), (int) (EditingScreen.UNIT_WIDTH * 0.8f), new Color(0xe1ffe8ff), null, 0);
        disposables.add(label);
        // With zero size and centre alignment, the text is centred on the given point.
        label.setSize(0, 0);
        label.setAlignment(Align.center);
        label.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);
        errorOverlay.addActor(label);
    }

    /**
     * It's a transparent overlay shown over the whole screen with a text label after the image is saved to album.
     */
    private void genSavedToAlbumPopup() {
        savedToAlbumPopup = new Group();

        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion blackBgTextureRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        blackBgTextureRegion.setRegion(6, 0, 1, 1);
        Image fadeImage = new Image(blackBgTextureRegion);
        fadeImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        savedToAlbumPopup.addActor(fadeImage);
        fadeImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Tapping anywhere on the backdrop closes the popup before its timer ends.
                savedToAlbumPopup.remove();
            }
        });

        TextureRegion accessibleBGRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        accessibleBGRegion.setRegion(3, 0, 1, 1);
        Image bgImage = new Image(accessibleBGRegion);
        bgImage.setWidth(Gdx.graphics.getWidth());
        bgImage.setHeight(EditingScreen.UNIT_WIDTH * 2f);
        bgImage.setY((Gdx.graphics.getHeight() - bgImage.getHeight()) * 0.5f);
        savedToAlbumPopup.addActor(bgImage);

        SuperLabel label = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("saved_to_album"), (int) (EditingScreen.UNIT_WIDTH * 0.8f), new Color(0xe1ffe8ff), null, 0);
        label.setSize(0, 0);
        label.setAlignment(Align.center);
        label.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);
        disposables.add(label);
        savedToAlbumPopup.addActor(label);
    }

    /**
     * It generate and stores sharePopup group when it executes once.
     */
    private void genSharePopup() {
        sharePopup = new Group();

        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion blackBgTextureRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        blackBgTextureRegion.setRegion(6, 0, 1, 1);
        Image fadeImage = new Image(blackBgTextureRegion);
        fadeImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sharePopup.addActor(fadeImage);
        fadeImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Tapping the dimmed backdrop outside the buttons closes the popup.
                sharePopup.remove();
            }
        });

        sharePopupContainer = new Group();
        // The buttons go in a separate container so they can slide and fade without moving the
        // full-screen backdrop.
        sharePopup.addActor(sharePopupContainer);

        SuperTextButton skipButton = new SuperTextButton(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("skip"), "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * 0.8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                // Skip returns to the images screen for this image, then shows a video ad.
                ColorjuSymmetric.getScreens().categoriesScreen.showImagesScreen(imageId, fileNameId);
                ColorjuSymmetric.showVideoAd();
            }
        };
        skipButton.setSize(Gdx.graphics.getWidth() - padingX * 2f, EditingScreen.toolBarHeight);
        // The buttons are stacked upward from toolBarHeight, with a padingY gap between them.
        skipButton.setPosition(padingX, EditingScreen.toolBarHeight);
        disposables.add(skipButton);
        sharePopupContainer.addActor(skipButton);

        SuperTextButton saveToAlbumButton = new SuperTextButton(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("save_to_album"), "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * 0.8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                saveToAlbum();
            }
        };
        saveToAlbumButton.setSize(Gdx.graphics.getWidth() - padingX * 2f, EditingScreen.toolBarHeight);
        saveToAlbumButton.setPosition(padingX, skipButton.getY() + skipButton.getHeight() + padingY);
        disposables.add(saveToAlbumButton);
        sharePopupContainer.addActor(saveToAlbumButton);

        shareButton = new SuperTextButton(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("share"), "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * 0.8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                share();
            }
        };
        shareButton.setSize(Gdx.graphics.getWidth() - padingX * 2f, EditingScreen.toolBarHeight);
        shareButton.setPosition(padingX, saveToAlbumButton.getY() + saveToAlbumButton.getHeight() + padingY);
        disposables.add(shareButton);
        sharePopupContainer.addActor(shareButton);

        removeWatermarkLogoButton = new SuperTextButton(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("remove_watermark_logo"), "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * 0.8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                sharePopup.remove();
                // The popup is closed first, so the premium popup is not shown beneath it.
                ColorjuSymmetric.getPremiumButton().onClick(popupGroup);
            }
        };
        removeWatermarkLogoButton.setSize(Gdx.graphics.getWidth() - padingX * 2f, EditingScreen.toolBarHeight);
        removeWatermarkLogoButton.setPosition(padingX, shareButton.getY() + shareButton.getHeight() + padingY);
        // This button is not added here; addOrRemoveRemoveWatermarkLogoButton adds or removes it.
        disposables.add(removeWatermarkLogoButton);

        TextureRegion sharePopupBGRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        sharePopupBGRegion.setRegion(3, 0, 1, 1);
        sharePopupBGImage = new Image(sharePopupBGRegion);
        sharePopupBGImage.setWidth(Gdx.graphics.getWidth());
        // The background is drawn behind all the buttons; its height is set in
        // addOrRemoveRemoveWatermarkLogoButton.
        sharePopupContainer.addActorBefore(skipButton, sharePopupBGImage);
    }

    /**
     * It's a transparent overlay shown over the whole screen with a text label while work is in progress.
     */
    private void genPendingOverlay() {
        pendingOverlay = new Group();

        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion blackBgTextureRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        blackBgTextureRegion.setRegion(6, 0, 1, 1);
        Image fadeImage = new Image(blackBgTextureRegion);
        fadeImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        pendingOverlay.addActor(fadeImage);

        TextureRegion accessibleBGRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        accessibleBGRegion.setRegion(0, 0, 1, 1);
        Image bgImage = new Image(accessibleBGRegion);
        bgImage.setSize(Gdx.graphics.getWidth(), EditingScreen.UNIT_WIDTH * 2f);
        bgImage.setPosition(0, Gdx.graphics.getHeight() * 0.5f - bgImage.getHeight() * 0.5f);
        pendingOverlay.addActor(bgImage);

        SuperLabel label = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("working"), (int) (EditingScreen.UNIT_WIDTH * 0.8f), new Color(0xe1ffe8ff), null, 0);
        label.setSize(0, 0);
        label.setAlignment(Align.center);
        label.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f);
        disposables.add(label);
        pendingOverlay.addActor(label);
    }

    /**
     * It add buttons of line-effects in Line Effects ScrollPane
     */
    private void genLineTools(float yPos) {
        // xShift is a shared field that is reset for each chooser. addOverflowIndicator reads it,
        // so it must run before the next chooser resets it.
        xShift = padingX * 2f;
        Group lineChooserGroup = new Group();

        lineChooserUnclickingButtons = new Array<AfterEffectButton>();

        addEffectButton(AfterEffectsImage.normalLines, "normal", "effect_line_normal", lineChooserGroup, lineChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.coloredLines, "colored_line_effect", "effect_line_colored", lineChooserGroup, lineChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.noLines, "no_line_effect", "effect_line_no", lineChooserGroup, lineChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.invertedLines, "inverted_line_effect", "effect_line_inverted", lineChooserGroup, lineChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.ashLines, "ash_line_effect", "effect_line_ash", lineChooserGroup, lineChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.whiteLines, "white_line_effect", "effect_line_white", lineChooserGroup, lineChooserUnclickingButtons);

        // After the last button, xShift already includes one padingX; adding another makes the
        // right margin 2 * padingX, matching the left start.
        xShift += padingX;
        lineChooser = Util.genHorizontalScrollPane(lineChooserGroup, Gdx.graphics.getWidth(), AfterEffectButton.buttonHeight, xShift, true);
        lineChooser.setY(yPos);
        group.addActor(lineChooser);
        addOverflowIndicator(lineChooser);
    }

    /**
     * It add buttons of Filter-effects in filter Effects ScrollPane
     */
    private void generateFilterTools() {
        xShift = padingX * 2f;
        Group filterChooserGroup = new Group();

        filterChooserUnclickingButtons = new Array<AfterEffectButton>();

        addEffectButton(AfterEffectsImage.noFilter, "normal", "eff_filter_normal", filterChooserGroup, filterChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.oilifyFilter, "oilyfy", "eff_filter_oilyfy", filterChooserGroup, filterChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.waterColor2Filter, "watercolor2", "eff_filter_water_two", filterChooserGroup, filterChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.glitchFilter, "glitch", "eff_filter_glitch", filterChooserGroup, filterChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.neonFilter, "neon", "eff_filter_neon", filterChooserGroup, filterChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.glitterFilter, "glitter", "eff_filter_glitter", filterChooserGroup, filterChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.halftoneFilter, "halftone", "eff_filter_halftone", filterChooserGroup, filterChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.vintageFilter, "vintage", "eff_filter_vintage", filterChooserGroup, filterChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.bokehFilter, "bokeh", "eff_filter_bokeh", filterChooserGroup, filterChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.splashFilter, "watercolor", "eff_filter_water", filterChooserGroup, filterChooserUnclickingButtons);

        xShift += padingX;
        filterChooser = Util.genHorizontalScrollPane(filterChooserGroup, Gdx.graphics.getWidth(), AfterEffectButton.buttonHeight, xShift, true);
        filterChooser.setY(lineChooser.getY() + lineChooser.getHeight() + padingY);
        group.addActor(filterChooser);
        addOverflowIndicator(filterChooser);
    }

    /**
     * It add buttons of texture-effects in texture Effects ScrollPane
     */
    private void generateTextureTools() {
        xShift = padingX * 2f;
        Group textureChooserGroup = new Group();

        textureChooserUnclickingButtons = new Array<AfterEffectButton>();

        addEffectButton(AfterEffectsImage.noTex, "normal", "eff_tex_normal", textureChooserGroup, textureChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.paperTex, "paper", "eff_tex_paper", textureChooserGroup, textureChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.woodenTex, "wooden", "eff_tex_wooden", textureChooserGroup, textureChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.jeansTex, "jeans", "eff_tex_jeans", textureChooserGroup, textureChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.bricksTex, "brick", "eff_tex_bricks", textureChooserGroup, textureChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.stonesTex, "stones", "eff_tex_stones", textureChooserGroup, textureChooserUnclickingButtons);
        addEffectButton(AfterEffectsImage.brushTex, "brush", "eff_tex_brush", textureChooserGroup, textureChooserUnclickingButtons);

        xShift += padingX;
        textureChooser = Util.genHorizontalScrollPane(textureChooserGroup, Gdx.graphics.getWidth(), AfterEffectButton.buttonHeight, xShift, true);
        textureChooser.setY(filterChooser.getY() + filterChooser.getHeight() + padingY);
        group.addActor(textureChooser);
        addOverflowIndicator(textureChooser);
    }

    /**
     * It adds two overflow indicators to the given scroll pane.
     *
     * @param scrollPane where addition should be performed.
     */
    private void addOverflowIndicator(ScrollPane scrollPane) {
        // The arrows are shown only when the content width (the final xShift) is wider than the
        // screen.
        if (xShift > Gdx.graphics.getWidth()) {
            MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

            myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
            myAssetManager.finishLoadingAsset("buttons/buttons.atlas");

            Image leftArrowImage = new Image(new TextureRegion(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("left_indicator")));
            leftArrowImage.setSize(AfterEffectButton.buttonHeight * 0.3f, AfterEffectButton.buttonHeight * 0.3f);
            leftArrowImage.setPosition(padingX * 0.3f, scrollPane.getY() + scrollPane.getHeight() * 0.5f - leftArrowImage.getHeight() * 0.5f);
            // The arrows do not take touches, so drags reach the scroll pane beneath them.
            leftArrowImage.setTouchable(Touchable.disabled);
            group.addActor(leftArrowImage);

            Image rightArrowImage = new Image(new TextureRegion(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("right_indicator")));
            rightArrowImage.setSize(AfterEffectButton.buttonHeight * 0.3f, AfterEffectButton.buttonHeight * 0.3f);
            rightArrowImage.setPosition(Gdx.graphics.getWidth() - rightArrowImage.getWidth() - padingX * 0.3f, scrollPane.getY() + scrollPane.getHeight() * 0.5f - leftArrowImage.getHeight() * 0.5f);
            rightArrowImage.setTouchable(Touchable.disabled);
            group.addActor(rightArrowImage);
        }
    }

    /**
     * This method will be called when adding any button to any scroll pane.
     *
     * @param buttonId                   Integer Id of effect button.
     * @param effectName                 The string name of the effect button.
     * @param name                       String name of the buttons in buttons.atlas
     * @param group                      The group that contains the button.
     * @param unclickingButtonAttributes The attribute that contains all buttons of each group that should be unclicked in groups.
     */
    private void addEffectButton(int buttonId, String effectName, String name, Group group, Array<AfterEffectButton> unclickingButtonAttributes) {
        // Buttons whose effect shaders did not compile are skipped without advancing xShift, so
        // they leave no gap.
        if (!afterEffectsImage.isEffectShadersCompiled(buttonId)) {
            return;
        }
        AfterEffectButton effectButton = new AfterEffectButton(buttonId, effectName, name, afterEffectsImage, unclickingButtonAttributes);
        effectButton.setX(xShift);
        // The same array is handed to every button of this chooser.
        unclickingButtonAttributes.add(effectButton);
        disposables.add(effectButton);
        group.addActor(effectButton);
        // The next button starts one padingX after this one.
        xShift += padingX + effectButton.getWidth();
    }

    /**
     * It set the AfterEffectsScreen, then Add it to Screens.
     *
     * @param backScreen   when back pressed in AfterEffectsScreen, the control will return to this given screen.
     * @param editingImage The image that is worked on before this Screen executes.
     * @param imageId      The id of the image, used when skipping to the images screen.
     * @param catId        The category id of image to be processed.
     * @param fileNameId   The fileName id of the given image.
     */
    public void show(Screen backScreen, EditingImage editingImage, int imageId, int catId, long fileNameId) {
        this.catId = catId;
        this.imageId = imageId;
        this.fileNameId = fileNameId;

        afterEffectsImage.set(editingImage);

        // The popup may still be attached from the previous visit to this screen.
        sharePopup.remove();

        // Each chooser scrolls back to its start.
        lineChooser.scrollTo(0, 0, lineChooser.getWidth(), lineChooser.getHeight());
        filterChooser.scrollTo(0, 0, filterChooser.getWidth(), filterChooser.getHeight());
        textureChooser.scrollTo(0, 0, textureChooser.getWidth(), textureChooser.getHeight());

        // Each chooser must hold at least one button, because get(0) fails on an empty array.
        lineChooserUnclickingButtons.get(0).makeFirstButtonClicked();
        filterChooserUnclickingButtons.get(0).makeFirstButtonClicked();
        textureChooserUnclickingButtons.get(0).makeFirstButtonClicked();

        // This is the screen that a back press returns to.
        this.backScreen = backScreen;

        ColorjuSymmetric.getScreens().setScreen(this);
    }

    /**
     * It adds pendingOverlay when calls.
     */
    public void onWorking() {
        group.addActor(pendingOverlay);
    }

    /**
     * It removes pendingOverlay when calls.
     */
    public void onFinishedWorking() {
        pendingOverlay.remove();
    }

    /**
     * Requests storage permission (except on desktop), then shares the image.
     */
    private void share() {
        System.err.println("sharing...");

        // Desktop has no storage permission step, so sharing goes straight to the callback.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // no permission request on desktop.
            callbackOnExternalStoragePermissionGranted();
        } else {
            ColorjuSymmetric.getScreens().fileHandlable.takeExternalStoragePermissions(this);
        }
    }

    /**
     * Called once storage permission is granted; encodes the image as PNG and shares it.
     * Falls back to sharing through a file if encoding or sharing fails.
     */
    @Override
    public void callbackOnExternalStoragePermissionGranted() {
        // The popup is closed before the pending overlay is shown.
        sharePopup.remove();
        onWorking();

        // The encoding and sharing are deferred to a later frame on the rendering thread.
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                // Every path below disposes this pixmap exactly once.
                final Pixmap tempPixmap = afterEffectsImage.getPixmap();

                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    // on desktop the image is only written to external storage.

                    FileHandle sharingDirHandle = Gdx.files.external(sharingDir);
                    if (!sharingDirHandle.exists()) {
                        sharingDirHandle.mkdirs();
                    }

                    FileHandle sharingFileHandle = Gdx.files.external(sharingDir + "/" + sharingImage);
                    PixmapIO.writePNG(sharingFileHandle, tempPixmap);
                    System.err.println("saved to:" + sharingFileHandle.file().getAbsolutePath());

                    tempPixmap.dispose();
                    onFinishedWorking();
                } else {
                    // The encoder's initial buffer is sized at 1.5 bytes per pixel, so a 1024 x
                    // 1024 image starts with 1,572,864 bytes.
                    PixmapIO.PNG writer = new PixmapIO.PNG((int) (tempPixmap.getWidth() * tempPixmap.getHeight() * 1.5f)); // Guess at deflated size.
                    boolean failed = false;
                    // Rows are written in the pixmap's own order, without vertical flipping.
                    writer.setFlipY(false);

                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    try {
                        try {
                            writer.write(output, tempPixmap);
                        } finally {
                            // Closing a ByteArrayOutputStream has no effect on its contents, so
                            // the encoded bytes can still be handed to the share call below.
                            StreamUtils.closeQuietly(output);
                            writer.dispose();
                        }

                        ColorjuSymmetric.getScreens().shareable.share(output, sharingImage);
                    } catch (Exception e) {
                        System.err.println("[AfterEffectsScreen Error 1]:" + e.getMessage());
                        failed = true;
                        // The fallback takes over the pixmap: shareAPI19 disposes it and removes
                        // the pending overlay, so this branch sets failed to keep both from
                        // happening twice.
                        shareAPI19(tempPixmap);
                    } finally {
                        try {
                            output.close();
                        } catch (Exception e) {
                            System.err.println("[AfterEffectsScreen Error 2]:" + e.getMessage());
                        }
                    }

                    // The pixmap is disposed and the overlay removed here only when the in-memory
                    // share succeeded, because otherwise the fallback posted above still needs the
                    // pixmap.
                    if (!failed) {
                        tempPixmap.dispose();
                        onFinishedWorking();
                    }
                }
            }
        });
    }

    /**
     * It saves given pixmap temporarily and shares the given image with installed apps.
     */
    private void shareAPI19(final Pixmap tempPixmap) {
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                FileHandle sharingDirHandle = Gdx.files.external(sharingDir);
                if (!sharingDirHandle.exists()) {
                    sharingDirHandle.mkdirs();
                }

                FileHandle sharingFileHandle = Gdx.files.external(sharingDir + "/" + sharingImage);

                boolean error = false;
                try {
                    PixmapIO.writePNG(sharingFileHandle, tempPixmap);
                } catch (Exception e) {
                    System.out.println("[AfterEffectsScreen Error 6]:" + e.getMessage());
                    error = true;

                    group.addActor(errorOverlay);
                    // Clearing earlier actions restarts the 3-second timer, so an older timer
                    // cannot remove an overlay that was shown again.
                    errorOverlay.clearActions();
                    errorOverlay.addAction(Actions.sequence(Actions.delay(3), new Action() {
                        @Override
                        public boolean act(float delta) {
                            errorOverlay.remove();
                            return true;
                        }
                    }));
                } finally {
                    // The pixmap is disposed and the overlay removed on success and on failure
                    // alike, before the early return below.
                    tempPixmap.dispose();
                    onFinishedWorking();
                }

                if (error) {
                    return;
                }

                // This names the same file just written, as a full path string, for the platform
                // share call.
                FileHandle sharingPathHandle = new FileHandle(Gdx.files.getExternalStoragePath() + sharingDir + "/" + sharingImage);
                System.err.println("sharing::" + sharingPathHandle.toString());

                ColorjuSymmetric.getScreens().shareable.shareAPI19(sharingPathHandle.toString());
            }
        });
    }

    /**
     * It requests storage permission, then saves the image to the album.
     */
    private void saveToAlbum() {
        System.err.println("saving to album...");

        // A separate callback is used here because this screen's own callback starts sharing, not
        // saving.
        ColorjuSymmetric.getScreens().fileHandlable.takeExternalStoragePermissions(new Callbackable() {
            @Override
            public void callbackOnExternalStoragePermissionGranted() {
                saveToAlbumAfterPermission();
            }
        });
    }

    /**
     * It displays a message on center of the screen to notify that image saved
     * also removes sharePopup from group stage.
     */
    private void saveToAlbumAfterPermission() {
        sharePopup.remove();
        onWorking();

        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                Pixmap tempPixmap = afterEffectsImage.getPixmap();

                PixmapIO.PNG writer = new PixmapIO.PNG((int) (tempPixmap.getWidth() * tempPixmap.getHeight() * 1.5f)); // Guess at deflated size.
                boolean failed = false;
                writer.setFlipY(false);
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                // The name is the prefix, then the current time in milliseconds, then "_" and a
                // random number from 100000 to 999999 (always six digits), so two saves in the
                // same millisecond still get different names.
                String name = saveToAlbumPrefix + System.currentTimeMillis() + "_" + MathUtils.random(100000, 999999);

                try {
                    try {
                        writer.write(output, tempPixmap);
                    } finally {
                        StreamUtils.closeQuietly(output);
                        writer.dispose();
                    }

                    ColorjuSymmetric.getScreens().fileHandlable.saveToAlbum(output, name);
                } catch (Exception e) {
                    System.err.println("[AfterEffectsScreen Error 3]:" + e.getMessage());

                    failed = true;
                    // The fallback takes over the pixmap and the pending overlay, so failed keeps
                    // the block below from disposing it or showing the saved message a second
                    // time.
                    saveToAlbumAPI19(tempPixmap, name);
                } finally {
                    try {
                        output.close();
                    } catch (Exception e) {
                        System.err.println("[AfterEffectsScreen Error 4]:" + e.getMessage());
                    }
                }

                // The pixmap is disposed, the saved message shown and the overlay removed here
                // only when the in-memory save succeeded.
                if (!failed) {
                    showSavedToAlbumMessage();

                    tempPixmap.dispose();
                    onFinishedWorking();
                }
            }
        });
    }

    /**
     * It saves the given pixmap as a PNG file in the album directory.
     *
     * @param tempPixmap The pixmap to be saved
     * @param name       The file name without extension.
     */
    private void saveToAlbumAPI19(final Pixmap tempPixmap, final String name) {
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {

                // When no album directory is returned, nothing is written: the error overlay is
                // shown, the pixmap disposed and the pending overlay removed.
                File file = ColorjuSymmetric.getScreens().fileHandlable.getAlbumStorageDir("");

                if (file != null) {

                    FileHandle albumFileHandle = Gdx.files.absolute(file.getAbsolutePath() + "/" + name + ".png");
                    System.err.println("saving to ablum dir:" + albumFileHandle.file().getAbsolutePath());

                    // The flag starts true and is cleared only after both the PNG write and the
                    // media update succeed, so a failure in either step skips the saved message.
                    boolean error = true;

                    try {
                        PixmapIO.writePNG(albumFileHandle, tempPixmap);
                        // The written file is passed to the media update so it can appear in the
                        // album.
                        ColorjuSymmetric.getScreens().fileHandlable.updateMedia(new String[]{albumFileHandle.file().getPath()});

                        error = false;
                    } catch (Exception e) {
                        System.out.println("[AfterEffectsScreen Error 5]:" + e.getMessage());

                        group.addActor(errorOverlay);
                        // Clearing earlier actions restarts the 3-second timer, so an older timer
                        // cannot remove an overlay that was shown again.
                        errorOverlay.clearActions();
                        errorOverlay.addAction(Actions.sequence(Actions.delay(3), new Action() {
                            @Override
                            public boolean act(float delta) {
                                errorOverlay.remove();
                                return true;
                            }
                        }));
                    } finally {
                        // The pixmap is disposed and the overlay removed whether or not the write
                        // succeeded.
                        tempPixmap.dispose();
                        onFinishedWorking();
                    }

                    if (!error) {
                        showSavedToAlbumMessage();
                    }
                } else {
                    System.err.println("File is null");

                    group.addActor(errorOverlay);
                    errorOverlay.clearActions();
                    errorOverlay.addAction(Actions.sequence(Actions.delay(3), new Action() {
                        @Override
                        public boolean act(float delta) {
                            errorOverlay.remove();
                            return true;
                        }
                    }));
                    tempPixmap.dispose();
                    onFinishedWorking();
                }
            }
        });
    }

    /**
     * It adds savedToAlbumPopup to be scheduled to display over the whole screen for little time after saving the image in album.
     */
    private void showSavedToAlbumMessage() {
        // Clearing earlier actions lets a repeated save restart the 3-second timer, so an earlier
        // timer cannot remove the popup early.
        savedToAlbumPopup.clearActions();
        // The three 1-second delays keep the popup up for 3 seconds in total before it removes
        // itself.
        savedToAlbumPopup.addAction(Actions.sequence(Actions.delay(1f), Actions.delay(1f), Actions.delay(1f), new Action() {
            @Override
            public boolean act(float delta) {
                savedToAlbumPopup.remove();
                return true;
            }
        }));

        group.addActor(savedToAlbumPopup);
    }

    /**
     * It closes open popups; if none is open, it returns to backScreen.
     */
    @Override
    public void onBackPressed() {

        // Back presses are ignored while the error overlay is shown; it removes itself after 3
        // seconds.
        if (errorOverlay.hasParent()) {
            System.err.println("can't back with errorOverlay!!!");
            return;
        }

        // remove() returns true only when the popup was attached, so each back press closes just
        // one layer, in this order: saved popup, premium popup, share popup, then the screen.
        if (savedToAlbumPopup.remove()) {
            return;
        }

        if (ColorjuSymmetric.getPremiumButton().removePopup()) {
            return;
        }

        // The screen is left only when the share popup was not open.
        if (!sharePopup.remove()) {
            ColorjuSymmetric.getScreens().setScreen(backScreen);
        }
    }

    /**
     * This is called when the premium button may need to be shown or hidden, and it keeps the
     * share popup in step.
     */
    @Override
    public void addPremiumButton() {
        // addToGroup reports whether the premium button is shown, and that decides whether the
        // watermark button appears in the share popup.
        boolean toAdd = ColorjuSymmetric.getPremiumButton().addToGroup(group, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true, true, popupGroup);
        addOrRemoveRemoveWatermarkLogoButton(toAdd);
    }

    /**
     * It is used in order to Add or Remove removeWatermarkLogoButton from popupContainer.
     * It changes the components of ContainerPopup accordingly.
     *
     * @param addIt true - add the removeWatermarkLogoButton, false - remove removeWatermarkLogoButton.
     */
    public void addOrRemoveRemoveWatermarkLogoButton(boolean addIt) {
        if (addIt) {
            sharePopupContainer.addActor(removeWatermarkLogoButton);

            // The bottom button sits at toolBarHeight, so adding toolBarHeight above the top
            // button gives the background equal margins at top and bottom.
            sharePopupBGImage.setHeight(removeWatermarkLogoButton.getY() + removeWatermarkLogoButton.getHeight() + EditingScreen.toolBarHeight);
            // This centres the container vertically. For example, with a screen height of 2000 and
            // a background height of 800, Y is 600. The Next button's slide-in animation uses this
            // Y as the resting position.
            sharePopupContainer.setY((Gdx.graphics.getHeight() - sharePopupBGImage.getHeight()) * 0.5f);
        } else {
            removeWatermarkLogoButton.remove();

            sharePopupBGImage.setHeight(shareButton.getY() + shareButton.getHeight() + EditingScreen.toolBarHeight);
            sharePopupContainer.setY((Gdx.graphics.getHeight() - sharePopupBGImage.getHeight()) * 0.5f);
        }
    }

    /**
     * It disposes all disposables (from disposables attribute) when Screen is about to vanish.
     */
    @Override
    public void dispose() {
        super.dispose();

        for (int i = 0; i < disposables.size; i++) {
            // This disposes everything registered by the gen methods and addEffectButton,
            // including the after-effects image.
            disposables.get(i).dispose();
        }
    }
}
