/*
 * Switches a shared container between two colour pickers, a PencilPalette and an HSVChooser, and
 * saves the choice through the app's data access. The constructor restores the saved choice, and
 * each click swaps to the other picker. The button's up image always shows the picker that the
 * next click would switch to.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.palettes.HSVChooser;
import com.galleto.colorju_symmetric.palettes.PencilPalette;

public class NextPaletteButton extends SuperImageButton{
	private final Drawable pencilDrawable, hsvDrawable;
	private final Group container;
	public final static int HSV_PALETTE_ID = 0, PENCIL_PALETTE_ID=1;
	private final PencilPalette pencilPalette;
	private final HSVChooser hsvChooser;

	public NextPaletteButton(Group container, PencilPalette pencilPalette,
							 HSVChooser hsvChooser, float toolBarHeight) {
		// The button is 40% of the toolbar height wide and 80% tall, with the pencil icon as its
		// up image.
		super("buttons/buttons.atlas", "pencil_palette", "next_palette_on",
				toolBarHeight*0.4f, toolBarHeight*0.8f);
		MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
		// Loads the atlas synchronously if needed, so the hsv_palette region can be fetched right
		// away.
		myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
		myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
		TextureAtlas buttonsAtlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);
		// Taken before either show method replaces style.up, so it keeps the pencil icon.
		pencilDrawable = getStyle().up;
		hsvDrawable = new TextureRegionDrawable(buttonsAtlas.findRegion("hsv_palette"));
		// Aligns the button to the right edge of the screen and centres it vertically within the
		// toolbar.
		setPosition(Gdx.graphics.getWidth()-getWidth(), (toolBarHeight-getHeight())*0.5f);
		this.container = container;
		this.pencilPalette = pencilPalette;
		this.hsvChooser = hsvChooser;
		int currentPalette = ColorjuSymmetric.getDataAccess().getPalette();
		// A saved id matching neither constant leaves both pickers detached until the first click.
		switch (currentPalette){
			case HSV_PALETTE_ID: showHsvChooser(); break;
			case PENCIL_PALETTE_ID: showPencilPalette(); break;
		}
	}

	@Override
	public void onClick() {
		// If the pencil palette is not attached, including before any picker has been shown, the
		// click opens it.
		if(pencilPalette.hasParent())
			showHsvChooser();
		else
			showPencilPalette();
	}

	public void showPencilPalette(){
		hsvChooser.remove();
		pencilPalette.addAddingAnimation(0.4f);
		container.addActor(pencilPalette);
		getStyle().up = hsvDrawable;

		ColorjuSymmetric.getDataAccess().setPalette(PENCIL_PALETTE_ID);
	}
	public void showHsvChooser(){
		pencilPalette.remove();
		addAnimation(hsvChooser);
		container.addActor(hsvChooser);
		getStyle().up = pencilDrawable;

		ColorjuSymmetric.getDataAccess().setPalette(HSV_PALETTE_ID);
	}

	/**
	 * Makes the actor fully transparent, then fades it in over 0.4 s; clearing actions first drops
	 * any fade still running from an earlier switch.
	 */
	private void addAnimation(Actor actor){
		actor.clearActions();
		actor.setColor(1,1,1,0);
		AlphaAction alphaAction = Actions.fadeIn(0.4f);
		alphaAction.setInterpolation(Interpolation.fade);
		actor.addAction(alphaAction);
	}
}
