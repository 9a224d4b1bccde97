/*
 * Base for screens with a back control: a back image in the stage's top-left corner calls
 * onBackPressed when tapped. show() catches the back key, makes the stage the input processor and
 * asks the subclass to add the premium button.
 */
package com.galleto.colorju_symmetric.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;

public abstract class SuperBackableScreen extends SuperCommonScreen {

	private final Image backButton;

	public SuperBackableScreen() {
		MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

		myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
		myAssetManager.finishLoadingAsset("buttons/buttons.atlas");

		// The atlas loads synchronously so findRegion can run at once; the square is the editing
		// toolbar height, with its top edge on the screen's top.
		backButton = new Image(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("back"));
		backButton.setSize(EditingScreen.toolBarHeight, EditingScreen.toolBarHeight);
		backButton.setPosition(0, Gdx.graphics.getHeight() - backButton.getHeight());
		stage.addActor(backButton);

		//add listeners
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onBackPressed();
			}
		});
	}

	@Override
	public void show() {
		// Catching the back key keeps the system from handling it, and the stage must be the input
		// processor for any actor to get touches.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(stage);
		addPremiumButton();
	}

	@Override
	public void dispose() {
		stage.dispose();
	}

	public abstract void onBackPressed();

	public abstract void addPremiumButton();
}
