/*
 * A text button showing the localized "done" string, placed at the bottom-right corner of the
 * screen; a click calls onDone on the editing screen held by the application's screens.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class DoneButton extends SuperTextButton {

	public DoneButton() {
		// Font size is 80% of the tool bar height, cut to an int: a bar of 100 gives size 80.
		super(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("done"), "buttons/buttons.atlas", "button", "button_on",
				(int) (EditingScreen.toolBarHeight * .8f), new Color(0xE1FFE8FF), null, 0.0f);
		
		// The width is the text width plus one tool bar height, and the height matches the bar.
		setSize(getWidth() + EditingScreen.toolBarHeight, EditingScreen.toolBarHeight);
		
		setPosition(Gdx.graphics.getWidth() - getWidth(), 0);

	}
	
	@Override
	public void onClick() {

		ColorjuSymmetric.getScreens().editingScreen.onDone();
	}

}
