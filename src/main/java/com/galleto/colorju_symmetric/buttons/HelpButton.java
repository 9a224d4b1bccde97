/*
 * A square image button, as tall as the toolbar, placed just inside the given right edge; clicking
 * it starts the supplied Helper.
 */
package com.galleto.colorju_symmetric.buttons;

import com.galleto.colorju_symmetric.other.Helper;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class HelpButton extends SuperImageButton{
	private final Helper helper;

	public HelpButton(float rightEdge, Helper helper){
		super("buttons/buttons.atlas", "help", "help_on", EditingScreen.toolBarHeight, EditingScreen.toolBarHeight);
		this.helper = helper;
		// Leaves a gap of 5% of the toolbar height between the button and rightEdge.
		setPosition(rightEdge-getWidth()-EditingScreen.toolBarHeight*0.05f, 0);
	}

	@Override
	public void onClick() {
		helper.start();
	}
}
