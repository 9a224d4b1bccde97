/*
 * A square tool-bar button that selects the bucket tool. It starts by showing the picture the
 * super constructor put in the style's up slot. On a click, and only when not yet enabled, it
 * swaps that picture for a "bucket_enabled" region from the shared button atlas, tells the editing
 * screen to switch to the bucket, and stores the bucket tool id through data access. disable only
 * resets the flag and the picture and does not notify the screen.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class BucketButton extends SuperImageButton {
	
	private boolean enabled;
	
	private final EditingScreen editingScreen;
	
	private final Drawable disableDrawable, onDrawable, enableDrawable;
	
	public BucketButton(final float size, final EditingScreen editingScreen) {
		super("buttons/buttons.atlas", "bucket_disabled", "bucket_on", size, size);
		
		this.editingScreen = editingScreen;
		
		// Captured before any swap, so disable can put back the picture the button started with.
		disableDrawable = getStyle().up;
		
		onDrawable = getStyle().down;

		final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
		
		myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
		
		// finishLoadingAsset blocks until the atlas is loaded, so the get below finds it even on
		// the first use.
		myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
		
		final TextureAtlas atlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);

		enableDrawable = new TextureRegionDrawable(atlas.findRegion("bucket_enabled"));
		
		// Anchors the button at the bottom-right corner: with a screen 1080 wide and size 120, x
		// is 960.
		setPosition(Gdx.graphics.getWidth() - size, 0);

	}

	public void disable() {
		enabled = false;
		getStyle().up = disableDrawable;
	}

	public void enable() {
		enabled = true;
		getStyle().up = enableDrawable;

		editingScreen.enableBucket();
		
		ColorjuSymmetric.getDataAccess().setToolId(EditingScreen.BUCKET_SELECTED_ID);
	}
	
	@Override
	public void onClick() {
		// Clicks while already enabled do nothing, so the screen call and the stored tool id
		// happen only on the switch.
		if(!enabled){
			enable();
		}
	}

}
