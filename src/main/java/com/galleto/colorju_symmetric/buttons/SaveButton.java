/*
 * Text button placed left of the Done button that asks the editing screen to save. onEdited starts
 * a tinted, endless blink; reset stops it.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class SaveButton extends SuperTextButton {

    private final Color multiplyColor = new Color(0x48A1C2FF);
    private boolean animationAdded = false;

    public SaveButton(DoneButton doneB) {
        super(ColorjuSymmetric.getLocalizer().getFontFile(),
                ColorjuSymmetric.getLocalizer().getLocalizedString("save"), "buttons/buttons.atlas", "button", "button_on",
                (int)(EditingScreen.toolBarHeight * 0.8f), new Color(0xE1FFE8FF), null, 0);

        // Widened by one toolbar height and made as tall as the toolbar.
        setSize(getWidth() + EditingScreen.toolBarHeight, EditingScreen.toolBarHeight);
        // Right edge placed a 5% toolbar-height gap left of the Done button, so it must already be
        // positioned.
        setPosition(doneB.getX() - getWidth() - EditingScreen.toolBarHeight * 0.05f, 0);
    }
    @Override
    public void onClick() {
        ColorjuSymmetric.getScreens().editingScreen.save();
    }

    public void onEdited() {
        // Repeated edits don't restart the blink; only reset allows it again.
        if (animationAdded) return;
        animationAdded = true;

        clearActions();
        // Each cycle lasts 1.5 s: 0.5 s fading out, 0.5 s fading in, then a 0.5 s pause.
        addAction(Actions.forever(Actions.sequence(
                Actions.fadeOut(0.5f), Actions.fadeIn(0.5f), Actions.delay(0.5f)
        )));
        setColor(multiplyColor);
    }

    @Override
    public void reset() {
        // Clears the blink and restores untinted full opacity.
        clearActions();
        setColor(1,1,1,1);
        animationAdded = false;
    }
}
