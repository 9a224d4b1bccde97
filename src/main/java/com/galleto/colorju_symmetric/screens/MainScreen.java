/*
 * Builds the home screen: a centred splash image, an open button that switches to the categories
 * screen, a bottom row of five square link buttons, and one reusable popup that shows either an
 * exit confirmation or a thanks message. The constructor lays everything out once from the screen
 * width and height. show() hides the button container and fades it in after a few frames, and
 * render() caps long frame times before acting the stage. Back presses close an open popup first,
 * then the premium popup, and only then open the exit confirmation through addPopup, which swaps
 * the popup content and animates it in.
 */
package com.galleto.colorju_symmetric.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.buttons.SuperImageButton;
import com.galleto.colorju_symmetric.buttons.SuperLabel;
import com.galleto.colorju_symmetric.buttons.SuperTextButton;
import com.galleto.colorju_symmetric.other.Localizer;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Util;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;

public class MainScreen extends SuperBackableScreen {
	private final float r, g, b;
	/**
	 * Holds the open and link buttons so show() can hide and fade them together through the
	 * container's alpha.
	 */
	private final Group buttonContainer;
	private final SuperTextButton openButton;
	private final SuperLabel rateUsLabel;
	//popup
	private final Group popup;
	/**
	 * Full-width band of height size, vertically centred, which addPopup slides and fades in.
	 */
	private final Group popupContainer;
	/**
	 * Holds one content group at a time, because addPopup clears it before adding exitContent or
	 * specialThanksGroups.
	 */
	private final Group popupContainerContent;
	//popup exit
	private final Group exitContent;
	private final SuperTextButton exitCancelButton, exitButton;
	//popup thanks
	private final Group specialThanksGroups;
	private final SuperLabel specialThanksLabel;

	MainScreen() {
		MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

		// finishLoadingAsset blocks until each texture is ready, so the get() calls later in the
		// constructor can use it.
		myAssetManager.load("images/spash.png", Texture.class, Util.getTextureParamLinear());
		myAssetManager.finishLoadingAsset("images/spash.png");
		myAssetManager.load("themes/theme.png", Texture.class);
		myAssetManager.finishLoadingAsset("themes/theme.png");

		Texture splashP = myAssetManager.get("images/spash.png", Texture.class);

		Image splash = new Image(splashP);
		// For a 1080-pixel-wide screen, size is 777.6 and the splash is a centred 777.6 square;
		// size also sets the button font (93 after truncation), the open button's extra width
		// (155.52) and the popup band height.
		float size = 0.72f * Gdx.graphics.getWidth();
		splash.setSize(size, size);
		splash.setPosition(0.5f * (Gdx.graphics.getWidth() - splash.getWidth()),
				0.5f * (Gdx.graphics.getHeight() - splash.getHeight()));

		group.addActor(splash);

		r = 0.5647058823529412f;
		g = 0.7490196078431373f;
		b = 0.5372549019607843f;

		buttonContainer = new Group();
		group.addActor(buttonContainer);

		Localizer localizer = ColorjuSymmetric.getLocalizer();
		int buttonFontSize = (int) (0.12f * size);
		Color placeHolderColor = new Color(0xe1ffe8ff);
		float openButtonWidth = 0.2f * size;
		openButton = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("open"),
				"buttons/buttons.atlas", "button_two", "button_on", buttonFontSize, placeHolderColor, null, 0) {
			@Override
			public void onClick() {
				ColorjuSymmetric.getScreens().setScreen(ColorjuSymmetric.getScreens().categoriesScreen);
			}
		};
		openButton.setWidth(openButton.getWidth() + openButtonWidth);
		// The extra width goes on top of the button's own width, then the button is centred
		// horizontally and placed 0.1·size above the splash's bottom edge (y grows upward), so it
		// overlaps the lower part of the image.
		openButton.setPosition(0.5f * (Gdx.graphics.getWidth() - openButton.getWidth()), splash.getY() + 0.1f * size);

		buttonContainer.addActor(openButton);

		// Five squares of width/6 with gaps of width/6/6 start at x = gap, and each next x adds
		// size + gap; on a 1080-wide screen that is x = 30, 240, 450, 660, 870, and the last ends
		// at 1050, leaving the same 30-pixel margin on the right.
		float socialButtonSize = Gdx.graphics.getWidth() / 6f;
		//noinspection SuspiciousNameCombination
		float socialButtonsWidth = socialButtonSize, socialButtonsHeight = socialButtonSize;
		float socialButtonsSpace = socialButtonSize / 6f;

		//fb button
		SuperImageButton fb = new SuperImageButton("buttons/buttons.atlas", "fb", "fb", socialButtonsWidth, socialButtonsHeight) {
			@Override
			public void onClick() {
				ColorjuSymmetric.getScreens().shareable.openFacebookPage("ExampleStudio", "000000000000000");
			}
		};
		fb.setPosition(socialButtonsSpace, socialButtonsSpace);

		buttonContainer.addActor(fb);

		//twitter button
		SuperImageButton twitter = new SuperImageButton("buttons/buttons.atlas", "twitter", "twitter", socialButtonsWidth, socialButtonsHeight) {
			@Override
			public void onClick() {
				Gdx.net.openURI("https://twitter.com/ExampleStudio");
			}
		};
		twitter.setPosition(fb.getX() + socialButtonSize + socialButtonsSpace, socialButtonsSpace);
		buttonContainer.addActor(twitter);

		//instagram button
		SuperImageButton instagram = new SuperImageButton("buttons/buttons.atlas", "instagram", "instagram", socialButtonsWidth, socialButtonsHeight) {
			@Override
			public void onClick() {
				ColorjuSymmetric.getScreens().shareable.openInstagram("examplestudio");
			}
		};
		instagram.setPosition(twitter.getX() + socialButtonSize + socialButtonsSpace, socialButtonsSpace);
		buttonContainer.addActor(instagram);

		// rate us button
		SuperImageButton rateus = new SuperImageButton("buttons/buttons.atlas", "rateus", "rateus", socialButtonsWidth, socialButtonsHeight) {
			@Override
			public void onClick() {
				Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.galleto.colorju_symmetric");
			}
		};
		rateus.setPosition(instagram.getX() + socialButtonSize + socialButtonsSpace, socialButtonsSpace);
		buttonContainer.addActor(rateus);

		// Zero width with centre alignment and x at the rate button's midpoint (660 + 90 = 750 in
		// the 1080 example) centres the text on that point; disabling touch lets taps reach the
		// button underneath.
		rateUsLabel = new SuperLabel(localizer.getFontFile(), localizer.getLocalizedString("ratings"), (int) (0.28f * socialButtonSize), placeHolderColor, null, 0);
		rateUsLabel.setWidth(0);
		rateUsLabel.setAlignment(Align.center);
		rateUsLabel.setTouchable(Touchable.disabled);
		rateUsLabel.setY(rateus.getY() + (0.02f * socialButtonSize));
		rateUsLabel.setX(rateus.getX() + (socialButtonSize * 0.5f));

		buttonContainer.addActor(rateUsLabel);

		//thanks button
		SuperImageButton thanks = new SuperImageButton("buttons/buttons.atlas", "thanks", "thanks", socialButtonSize, socialButtonSize) {
			@Override
			public void onClick() {
				addPopup(specialThanksGroups);
			}
		};
		thanks.setPosition(rateus.getX() + socialButtonSize + socialButtonsSpace, socialButtonsSpace);
		buttonContainer.addActor(thanks);

		popup = new Group();

		// A one-texel region of the theme texture stretched over the whole screen forms the
		// backdrop, and clicking it closes the popup.
		TextureRegion tr = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
		tr.setRegion(6, 0, 1, 1);

		Image popupBackground = new Image(tr);
		popupBackground.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		popup.addActor(popupBackground);

		popupBackground.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				popup.remove();
			}
		});

		popupContainer = new Group();

		tr = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
		tr.setRegion(3, 0, 1, 1);

		Image popupContainerBackground = new Image(tr);
		popupContainerBackground.setWidth(Gdx.graphics.getWidth());
		popupContainerBackground.setHeight(size);
		popupContainer.addActor(popupContainerBackground);
		popupContainer.setSize(popupContainerBackground.getWidth(), popupContainerBackground.getHeight());
		popupContainer.setY((Gdx.graphics.getHeight() - popupContainer.getHeight()) * 0.5f);

		popup.addActor(popupContainer);

		popupContainerContent = new Group();
		popupContainer.addActor(popupContainerContent);

		//exit pop-up content
		exitContent = new Group();
		//exit cancel button
		exitCancelButton = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("cancel"),
				"buttons/buttons.atlas", "button_two", "button_on", buttonFontSize, placeHolderColor, null, 0) {
			@Override
			public void onClick() {
				popup.remove();
			}
		};
		exitCancelButton.setWidth(size * 0.8f);
		// The cancel button's top sits at 47% of the band height and the exit button's bottom at
		// 53%, so exit sits above cancel with a gap of 6% of the band, about 47 px when size is
		// 777.6.
		exitCancelButton.setPosition(0.5f * (popupContainer.getWidth() - exitCancelButton.getWidth()), popupContainer.getHeight() * 0.47f - exitCancelButton.getHeight());
		exitContent.addActor(exitCancelButton);
		//exit exit button
		exitButton = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("exit"),
				"buttons/buttons.atlas", "button_two", "button_on", buttonFontSize, placeHolderColor, null, 0) {
			@Override
			public void onClick() {
				Gdx.app.exit();
			}
		};
		exitButton.setWidth(size * 0.8f);
		exitButton.setPosition(0.5f * (popupContainer.getWidth() - exitButton.getWidth()), popupContainer.getHeight() * 0.53f);
		exitContent.addActor(exitButton);

		//popup special thanks content
		specialThanksGroups = new Group();
		//special thanks label
		specialThanksLabel = new SuperLabel("lang/SouciSansNF.ttf",
				"Special thanks go to\nAlex Sample", (int) (Gdx.graphics.getWidth() * 0.1f), placeHolderColor, null, 0);
		// Zero height with centre alignment at half the band height centres the text vertically on
		// the band's middle, and the 0.9-width label is inset by 5% of the screen on each side.
		specialThanksLabel.setHeight(0);
		specialThanksLabel.setWidth(Gdx.graphics.getWidth() * 0.9f);
		specialThanksLabel.setAlignment(Align.center);
		specialThanksLabel.setX((Gdx.graphics.getWidth() - specialThanksLabel.getWidth()) * 0.5f);
		specialThanksLabel.setY(popupContainer.getHeight() * 0.5f);
		specialThanksGroups.addActor(specialThanksLabel);
	}


	/**
	 * The anonymous actions in show() cannot assign captured locals, so they use fields, and
	 * show() resets these so every showing skips frames again.
	 */
	private boolean skip1, skip2, skip3;

	@Override
	public void show() {
		super.show();

		// clearActions drops a fade left from an earlier showing, and alpha 0 hides the buttons
		// until the new fade-in runs.
		skip1 = skip2 = skip3 = false;
		buttonContainer.clearActions();
		buttonContainer.setColor(1, 1, 1, 0);

		// skip the first frames before fading the buttons in
		buttonContainer.addAction(Actions.sequence(new Action() {
			@Override
			public boolean act(float delta) {
				if (skip1) return true;
				skip1 = true;
				return false;
			}
		}, new Action() {
			@Override
			public boolean act(float delta) {
				if (skip2) return true;
				skip2 = true;
				return false;
			}
		}, new Action() {
			@Override
			public boolean act(float delta) {
				if (skip3) return true;
				skip3 = true;
				return false;
			}
		}, delay(0.1f), fadeIn(0.8f)));
	}

	@Override
	public void render(float deltaTime) {
		// A frame longer than 17 ms is counted as 16 ms, so a 40 ms frame advances actions by only
		// 16 ms and the fade and popup slide cannot jump ahead.
		if (deltaTime > 17f / 1000f) deltaTime = 16f / 1e3f;
		Gdx.gl.glClearColor(r, g, b, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(deltaTime);
		stage.draw();
	}




	@Override
	public void onBackPressed() {
		// Group.remove returns true only if the popup was attached, so one press just closes it;
		// the premium popup is tried next.
		if (popup.remove()) return;
		if (ColorjuSymmetric.getPremiumButton().removePopup())return;
		addPopup(exitContent);
	}


	@Override
	public void addPremiumButton() {
		// Called from the superclass show() each time this screen appears.
		ColorjuSymmetric.getPremiumButton().addToGroup(group, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true, true, popupGroup);
	}

	private void addPopup(Group g) {
		//add content
		popupContainerContent.clear();
		popupContainerContent.addActor(g);
		//animate
		popupContainer.clearActions();
		// The container drops to half of its centered Y and then moves back to it over 0.2 s while
		// fading in over 0.3 s. The centred Y is computed afresh, since a popup closed mid-move
		// leaves the container lower.
		float centeredY = (Gdx.graphics.getHeight() - popupContainer.getHeight()) * 0.5f;
		popupContainer.setY(centeredY * 0.5f);
		popupContainer.setColor(1, 1, 1, 0);
		// Interpolation.fade eases the 0.2 s slide, and the separate 0.3 s fadeIn runs alongside
		// it because both actions are added at once.
		MoveToAction action = Actions.moveTo(popupContainer.getX(), centeredY, 0.2f);
		action.setInterpolation(Interpolation.fade);
		popupContainer.addAction(action);
		popupContainer.addAction(fadeIn(0.3f));
		//add
		group.addActor(popup);
	}




	@Override
	public void dispose() {
		super.dispose();
		openButton.dispose();
		exitButton.dispose();
		exitCancelButton.dispose();
		rateUsLabel.dispose();
		specialThanksLabel.dispose();
	}
}
