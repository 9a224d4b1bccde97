/*
 * An image button that activates the pattern-fill tool and toggles a PatternChooser that slides
 * out beneath the button's parent. A click enables the tool, saves its id, and opens or closes the
 * chooser. While the chooser is open, a stage capture listener closes it on any touch outside the
 * chooser and the button. The enabled icon is rebuilt from the current pattern icon on each click
 * and after a pattern is picked, and disable() restores the disabled icon and closes the chooser.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.screens.EditingScreen;
import com.galleto.colorju_symmetric.screens.Screens;

public class PatternBucketButton extends SuperImageButton implements Disposable{
	/**
	 * enabled stays false until the first click; patternChooserAdded records the intended state
	 * and flips before the closing slide finishes.
	 */
	private boolean patternChooserAdded=false, enabled;
	private final float animatingTime=0.15f;
	// Hides the pattern chooser when touching anywhere outside it and this button
	private InputListener hideListener = new InputListener(){
		@Override
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			Actor target = event.getTarget();
			if (!patternChooser.isAscendantOf(target) && !PatternBucketButton.this.isAscendantOf(target))
				removePatternChooser();
			// Returning false lets the touch carry on to its real target, so the outside tap still
			// does its normal work.
			return false;
		}
	};
	private final EditingScreen editingScreen;
	private final Group patternChooserGroup;
	private final Drawable disableDrawable, onDrawable;
	private final PatternChooser patternChooser;
	private final float patternChooserOriginalY;
	private TextureRegionDrawable enableDrawable;

	public PatternBucketButton(float bucketSize, EditingScreen editingScreen, Group patternChooserGroup,
							   float patternChooserSize) {
		super("buttons/buttons.atlas", "pattern_bucket_disabled", "pattern_bucket_on", bucketSize, bucketSize);
		this.editingScreen = editingScreen;
		this.patternChooserGroup = patternChooserGroup;
		disableDrawable = getStyle().up;
		onDrawable = getStyle().down;
		// Puts the button in the third slot of a row spaced at 1.05 times bucketSize, so x = 2.1 ×
		// bucketSize.
		setPosition(bucketSize*1.05f*2,0);
		patternChooser = new PatternChooser(this, patternChooserSize);
		patternChooser.setTransform(true);
		patternChooserOriginalY = patternChooser.getY();
		// Parks the chooser one chooser height below its own starting y.
		patternChooser.setY(patternChooserOriginalY-patternChooser.getHeight());
		enableDrawable = new TextureRegionDrawable(new TextureRegion
				(ColorjuSymmetric.getTools().getPatternIcon()));
	}

	public float getOpacity(){
		return patternChooser.getOpacity();
	}

	public float getSize(){
		return patternChooser.getSize();
	}

	public void disable() {
		// The disabled button is drawn at full alpha and the enabled one at 0.7.
		setColor(1, 1, 1, 1);
		enabled = false;
		getStyle().up = disableDrawable;
		// The button must already be on a stage here, because closing the chooser calls
		// getStage().
		removePatternChooser();
	}

	public void enable(){
		setColor(1, 1, 1, 0.7f);
		enabled = true;
		getStyle().up = enableDrawable;
		editingScreen.enablePatternBucket();
		// Saves the pattern tool as the selected tool.
		ColorjuSymmetric.getDataAccess().setToolId(EditingScreen.PATTERN_SELECTED_ID);
	}

	@Override
	public void onClick() {
		// Rebuilt before enable() runs, so enable() shows the latest pattern icon.
		enableDrawable = new TextureRegionDrawable(new TextureRegion
				(ColorjuSymmetric.getTools().getPatternIcon()));
		// The first click both enables the tool and opens the chooser.
		if(!enabled)
			enable();
		if(patternChooserAdded)
			removePatternChooser();
		else
			addPatternChooser();
	}
	public void onPatternChoosed(){
		if(!enabled) return;
		enableDrawable = new TextureRegionDrawable(new TextureRegion
				(ColorjuSymmetric.getTools().getPatternIcon()));
		getStyle().up = enableDrawable;
	}

	private void addPatternChooser(){
		patternChooserAdded = true;
		// Inserted just before the button's parent, so the chooser draws beneath that toolbar.
		patternChooserGroup.addActorBefore(getParent(), patternChooser);
		patternChooser.clearActions();
		patternChooser.setPosition(0, getParent().getY());
		// Slides from the parent's y down by the chooser's own height in 0.15 s, while fading in
		// over 0.3 s.
		MoveToAction moveToAction =
				Actions.moveTo(0, getParent().getY()-patternChooser.getHeight(), animatingTime);
		moveToAction.setInterpolation(Interpolation.fade);
		patternChooser.addAction(moveToAction);
		patternChooser.setColor(1,1,1,0);
		AlphaAction alphaAction = Actions.fadeIn(animatingTime*2);
		alphaAction.setInterpolation(Interpolation.fade);
		patternChooser.addAction(alphaAction);

		// Removing the listener first keeps a repeated open from registering it twice.
		getStage().removeCaptureListener(hideListener);
		getStage().addCaptureListener(hideListener);
	}
	private void removePatternChooser(){
		getStage().removeCaptureListener(hideListener);
		patternChooserAdded = false;
		patternChooser.clearActions();
		// Slides the chooser back up to the parent's y, then the trailing action detaches it.
		patternChooser.addAction(new SequenceAction(
				Actions.moveTo(0, getParent().getY(), animatingTime),
				new Action() {
					@Override
					public boolean act(float delta) {
						patternChooser.remove();
						return false;
					}
				}));
		Screens screens = ColorjuSymmetric.getScreens();
		// The scroll-focus reset is skipped when Screens or its editing screen is null.
		if(screens!=null && screens.editingScreen!=null)
			screens.editingScreen.setScrollFocusToImage();
	}
	/**
	 * Detaches at once with no animation and removes the capture listener.
	 */
	public void removePatternChooserQuick(){
		removeHideListener();
		patternChooserAdded = false;
		patternChooser.clearActions();
		patternChooser.remove();
	}

	public void resetOpacity(){
		patternChooser.resetOpacity();
	}
	public void removeHideListener(){
		getStage().removeCaptureListener(hideListener);
	}
	@Override
	public void dispose(){
		patternChooser.dispose();
	}
}
