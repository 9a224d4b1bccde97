/*
 * A tool-bar button that selects the gradient tool and shows or hides a gradient editor panel.
 * Like the bucket button, it swaps between disabled and enabled pictures and stores the tool id.
 * Unlike it, every click also toggles the editor. Opening inserts the editor into
 * gradientEditorGroup behind the tool bar, sliding it up from one editor height below while it
 * fades in. Closing slides it back down and then detaches it. While the editor is open, a stage
 * capture listener closes it on a touch outside the editor, this button and the bookmarked
 * palette. gradientEditorAdded decides which way the next click goes.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.palettes.BookmarkedPalette;
import com.galleto.colorju_symmetric.screens.EditingScreen;
import com.galleto.colorju_symmetric.screens.Screens;

public class GradientButton extends SuperImageButton implements Disposable {
	
	private boolean enabled;
	
	private boolean gradientEditorAdded = false;
	
	private final Group gradientEditorGroup;
	
	private final GradientEditor gradientEditor;
	
	/**
	 * gradientEditorOriginalY is the editor's open position, read right after its own constructor
	 * placed it.
	 */
	private final float gradientEditorOriginalY, animatingTime = 0.15f;
	
	private final EditingScreen editingScreen;
	
	private final Drawable disableDrawable, onDrawable, enableDrawable;
	
	private final BookmarkedPalette bookmarkedPalette;
	
	/**
	 * As a capture listener it sees touches before their targets; it always returns false, so the
	 * touch still reaches its target and the listener only observes.
	 */
	private InputListener hideListener = new InputListener(){
		@Override
		public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
			
			final Actor target = event.getTarget();
			
			// isAscendantOf is true for the actor itself or anything inside it, so touches on the
			// editor, this button or the palette never close the editor.
			if(! (gradientEditor.isAscendantOf(target) || isAscendantOf(target) || bookmarkedPalette.isAscendantOf(target))){
				
				if(y < getParent().getY()){ // touches below the tool bar keep the editor open
					
					return false;
				}
				
				removeGradientEditor();
			}
			
			return false;
		}
	};
	
	public GradientButton(final float size, final EditingScreen editingScreen, final float gradientEditorSize,
			final Group gradientEditorGroup, final BookmarkedPalette bookmarkedPalette) {
		super("buttons/buttons.atlas", "gradient_disabled", "gradient_on", size, size);
		
		this.editingScreen = editingScreen;
		
		disableDrawable = getStyle().up;
		
		onDrawable = getStyle().down;
		
		final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
		myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
		myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
		final TextureAtlas atlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);

		enableDrawable = new TextureRegionDrawable(atlas.findRegion("gradient_enabled"));
		
		// Third slot from the right: on a screen 1080 wide with size 120, x is 720.
		setPosition(Gdx.graphics.getWidth() - size * 3, 0);
		
		this.gradientEditorGroup = gradientEditorGroup;
		gradientEditor = new GradientEditor(gradientEditorSize);
		gradientEditor.setTransform(true);
		gradientEditorOriginalY = gradientEditor.getY();
		// Starts hidden one editor height below its open spot, for example open y 100 and height
		// 300 give y -200, which is where the opening slide begins.
		gradientEditor.setY(gradientEditorOriginalY - gradientEditor.getHeight());
		
		this.bookmarkedPalette = bookmarkedPalette;
	}
	
	public void disable() {
		enabled = false;
		getStyle().up = disableDrawable;
	}
	
	public void enable() {
		enabled = true;
		getStyle().up = enableDrawable;
		
		editingScreen.enableGradient();
		
		ColorjuSymmetric.getDataAccess().setToolId(EditingScreen.GRADIENT_SELECTED_ID);
		
		gradientEditor.setButtonSelected();
	}
	
	
	
	private void addGradientEditor() {
		
		gradientEditorAdded = true;
		
		// Inserted just before the toolbar, so the editor is drawn behind it. The toolbar must be
		// a child of gradientEditorGroup.
		gradientEditorGroup.addActorBefore(getParent(), gradientEditor);
		
		// Stops a running close animation, whose last step would otherwise detach the editor right
		// after it was re-added.
		gradientEditor.clearActions();
		MoveToAction moveToAction = Actions.moveTo(0, gradientEditorOriginalY, animatingTime);
		moveToAction.setInterpolation(Interpolation.fade);
		gradientEditor.addAction(moveToAction);
		
		// The editor becomes fully transparent and then fades in over 0.3 s, twice as long as the
		// 0.15 s slide.
		gradientEditor.setColor(1, 1, 1, 0);
		
		AlphaAction alphaAction = Actions.fadeIn(animatingTime + 0.15f);
		alphaAction.setInterpolation(Interpolation.fade);
		
		gradientEditor.addAction(alphaAction);
		
		// Removing before adding keeps the stage at one registration even if the editor is opened
		// again without being closed.
		getStage().removeCaptureListener(hideListener);//for safer
		getStage().addCaptureListener(hideListener);//for safer
		

	}
	
	public void removeHideListener(){
		getStage().removeCaptureListener(hideListener);
	}
	
	private void removeGradientEditor() {
		
		getStage().removeCaptureListener(hideListener);
		
		gradientEditorAdded = false;
		
		gradientEditor.clearActions();
		// The editor slides back to its hidden position over 0.15 s, and then the custom action
		// detaches it from its parent.
		SequenceAction sequenceAction = new SequenceAction(Actions.moveTo(0,
				gradientEditorOriginalY - gradientEditor.getHeight(), animatingTime), new Action() {
			
			@Override
			public boolean act(float delta) {
				gradientEditor.remove();
				return false;
			}
		});
		gradientEditor.addAction(sequenceAction);
		
		
		final Screens screens = ColorjuSymmetric.getScreens();
		
		// Guarded because the screens object or its editingScreen can be null here; in that case
		// scroll focus is left as it is.
		if(screens != null && screens.editingScreen != null){
			screens.editingScreen.setScrollFocusToImage();
		}
	}
	
	/**
	 * Closes without animation: drops the listener, resets the flag, cancels pending slides and
	 * detaches the editor at once.
	 */
	public void removeGradientEditorQuick(){
		removeHideListener();
		gradientEditorAdded = false;
		gradientEditor.clearActions();
		gradientEditor.remove();
	}
	
	
	@Override
	public void onClick() {
		
		// A click while already enabled still toggles the editor, and the first click both enables
		// the tool and opens the editor.
		if(!enabled){
			enable();
		}
		
		if(gradientEditorAdded){
			
			removeGradientEditor();
			
		}else{
			
			addGradientEditor();
		}
		
	}

	public GradientEditorButton getSecondColorButton() {
		return gradientEditor.getSecondColorButton();
	}

	public GradientEditorButton getFirstColorButton() {
		return gradientEditor.getFirstColorButton();
	}
	
	public void resetGradient(){
		gradientEditor.resetGradient();
	}
	
	@Override
	public void dispose() {
		// Only the editor is disposed; the atlas stays with the asset manager.
		gradientEditor.dispose();
	}

}
