/*
 * A short pop-up marker shown where a color was picked. Two square images, each two UNIT_WIDTH
 * wide, are centred on the group's origin: a background and a foreground that takes the picked
 * color as its tint. onPick moves the group to the pick point and adds it to the container. It
 * then restarts an animation that grows the group from half scale to double scale over half a
 * second and finally removes it. draw resets the batch color afterwards so the tint does not leak
 * to other actors.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class ColorPickerIndicator extends Group {
	
	private final Group container;
	private final Image pickedColorImage;
	
	public ColorPickerIndicator(final Group container) {
		
		this.container = container;
		
		// With zero size the group's position is the pick point itself, and its default origin of
		// (0,0) makes scaling grow around the images' common centre.
		setSize(0, 0);
		
		final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
		
		myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
		
		myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
		
		final TextureAtlas atlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);
		
		final float size = 2 * EditingScreen.UNIT_WIDTH;
		
		final Image backImage = new Image(new TextureRegionDrawable(atlas.findRegion("color_picker_bg")));
		backImage.setSize(size, size);
		// For a size of 40 both images start at (-20,-20), so their centre lies on the group's
		// origin.
		final float negSize = - size * 0.5f;
		backImage.setPosition(negSize, negSize);
		addActor(backImage);
		
		pickedColorImage = new Image(new TextureRegionDrawable(atlas.findRegion("color_picker")));
		pickedColorImage.setSize(size, size);
		pickedColorImage.setPosition(negSize, negSize);
		addActor(pickedColorImage);
		
	}

	public void onPick(final float x, final float y, final Color color) {
		
		pickedColorImage.setColor(color);
		
		setPosition(x, y);
		
		// Clearing first lets a new pick restart the animation; otherwise an earlier pick's
		// pending remove step could take the marker away early.
		clearActions();
		
		setScale(0.5f, 0.5f);
		
		addAction(new SequenceAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				
				return true;
			}
		}, Actions.scaleTo(2.0f, 2.0f, 0.5f), new Action() {
			
			@Override
			public boolean act(float delta) {
				
				// Removal is the last step, so the marker leaves the container once the scale-up
				// is done.
				ColorPickerIndicator.this.remove();
				
				return true;
			}
		}));

		
		// addActor takes the group out of any previous parent first, so repeated picks never show
		// two markers.
		container.addActor(this);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		// Image.draw sets the batch color to its tint, so resetting to white keeps later actors
		// from being drawn in the picked color.
		batch.setColor(Color.WHITE);
	}
	
}
