/*
 * Toolbar button that turns on the brush tool and opens or closes a BrushChooser panel. Its "up"
 * drawable switches between the disabled icon and the current brush icon from Tools, depending on
 * the enabled flag. A click enables the brush if needed, then toggles the panel. Opening slides
 * the panel up from one panel height below its resting y while fading it in, and installs a stage
 * capture listener that closes it on any touch outside both the panel and this button. Closing
 * slides it down, detaches it, and hands scroll focus back to the editing image.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.screens.EditingScreen;
import com.galleto.colorju_symmetric.screens.Screens;

public class BrushButton extends SuperImageButton implements Disposable {
    private boolean enabled;
    /**
     * Tracks whether the panel is open, so a click knows whether to open or close it.
     */
    private boolean brushChooserAdded = false;
    private final float animatingTime = 0.15F;
    private final EditingScreen editingScreen;
    private final Group brushChooserGroup;
    private final Drawable disableDrawable, onDrawable;
    private final BrushChooser brushChooser;
    /**
     * Resting y of the open panel, which BrushChooser sets on itself in its constructor.
     */
    private final float brushChooserOriginalY;
    private Drawable enableDrawable;
    /**
     * As a capture listener on the stage, this sees every touch before its target does.
     */
    private InputListener hideListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            Actor actor = event.getTarget();
            // isAscendantOf also counts the actor itself, so touches on the panel, this button or
            // any of their children leave the panel open.
            if (!brushChooser.isAscendantOf(actor) && !BrushButton.this.isAscendantOf(actor)) {
                removeBrushChooser();
            }
            // Returning false does not claim the touch, so it still reaches its target.
            return false;
        }
    };

    public BrushButton(float width, EditingScreen editingScreen, Group brushChooserGroup, float availableHeight) {
        super("buttons/buttons.atlas", "brush_disabled", "brush_on", width, width);
        this.editingScreen = editingScreen;
        this.brushChooserGroup = brushChooserGroup;
        // The button starts in its disabled look, so up holds the disabled drawable at this point.
        disableDrawable = getStyle().up;
        onDrawable = getStyle().down;
        // Places the button two widths from the right edge, at the bottom of its parent.
        setPosition(Gdx.graphics.getWidth() - width * 2.0F, 0.0F);
        brushChooser = new BrushChooser(this, availableHeight);
        brushChooser.setTransform(true);
        brushChooserOriginalY = brushChooser.getY();
        // Parks the panel one full height below its resting y, so the first slide-in starts
        // off-screen.
        brushChooser.setY(brushChooserOriginalY - brushChooser.getHeight());
        enableDrawable = ColorjuSymmetric.getTools().getBrushIcon();
    }

    public float getOpacity() {
        return brushChooser.getOpacity();
    }

    public float getSize() {
        return brushChooser.getSize();
    }

    public void disable() {
        enabled = false;
        getStyle().up = disableDrawable;
        removeBrushChooser();
    }

    public void enable() {
        enabled = true;
        getStyle().up = enableDrawable;
        editingScreen.enableBrush();
        // The brush is stored as the current tool whenever it is enabled.
        ColorjuSymmetric.getDataAccess().setToolId(EditingScreen.BRUSH_SELECTED_ID);
    }

    @Override
    public void onClick() {
        // Re-reads the icon on each click, because the chosen brush may have changed since the
        // last one.
        enableDrawable = ColorjuSymmetric.getTools().getBrushIcon();
        if (!enabled) {
            enable();
        }
        if (brushChooserAdded) {
            removeBrushChooser();
        } else {
            addBrushChooser();
        }
    }

    public void onBrushChoosed() {
        if (enabled) {
            enableDrawable = ColorjuSymmetric.getTools().getBrushIcon();
            getStyle().up = enableDrawable;
        }
    }

    private void addBrushChooser() {
        brushChooserAdded = true;
        // Inserting before this button's parent draws the panel beneath that group.
        brushChooserGroup.addActorBefore(getParent(), brushChooser);
        // Cancels any pending slide-out and its removal step, so reopening during the close
        // animation does not detach the panel afterwards.
        brushChooser.clearActions();
        MoveToAction moveToAction = Actions.moveTo(0, brushChooserOriginalY, animatingTime);
        moveToAction.setInterpolation(Interpolation.fade);
        brushChooser.addAction(moveToAction);
        // Alpha is zeroed first so the 0.3 s fade runs from fully clear and outlasts the 0.15 s
        // slide.
        brushChooser.setColor(1, 1, 1, 0);
        AlphaAction alphaAction = Actions.fadeIn(0.3F);
        alphaAction.setInterpolation(Interpolation.fade);
        brushChooser.addAction(alphaAction);
        getStage().removeCaptureListener(hideListener);
        // Removing before adding leaves the listener registered once, even after repeated opens.
        getStage().addCaptureListener(hideListener);
    }

    private void removeBrushChooser() {
        getStage().removeCaptureListener(hideListener);
        brushChooserAdded = false;
        brushChooser.clearActions();
        // The slide-out has no fade. The custom action detaches the panel once the slide finishes.
        brushChooser.addAction(new SequenceAction(Actions.moveTo(0, brushChooserOriginalY - brushChooser.getHeight(), animatingTime), new Action() {
            @Override
            public boolean act(float delta) {
                brushChooser.remove();
                return false;
            }
        }));
        Screens screens = ColorjuSymmetric.getScreens();
        // Skipped when the screens object or its editing screen is null.
        if (screens != null && screens.editingScreen != null)
            screens.editingScreen.setScrollFocusToImage();
    }

    /**
     * Closes the panel at once, with no animation and no scroll-focus change.
     */
    public void removeBrushChooserQuick() {
        getStage().removeCaptureListener(hideListener);
        brushChooserAdded = false;
        brushChooser.clearActions();
        brushChooser.remove();
    }

    public void resetOpacity() {
        brushChooser.resetOpacity();
    }

    @Override
    public void dispose() {
        brushChooser.dispose();
    }

}
