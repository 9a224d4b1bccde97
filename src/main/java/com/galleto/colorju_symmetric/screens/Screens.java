/*
 * Creates the main, editing, categories and after-effects screens once and exposes them, together
 * with the file and sharing hooks, as public fields. setScreen forwards a switch to the
 * application, and dispose releases those four screens.
 */
package com.galleto.colorju_symmetric.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.FileHandlable;
import com.galleto.colorju_symmetric.other.Shareable;

public class Screens implements Disposable {
	public final FileHandlable fileHandlable;
	public final Shareable shareable;
	public final MainScreen mainScreen;
	public final EditingScreen editingScreen;
	public final CategoriesScreen categoriesScreen;
	public final AfterEffectsScreen afterEffectsScreen;
	private final ColorjuSymmetric coloringApp;


	public Screens(ColorjuSymmetric coloringApp, FileHandlable fileHandlable, Shareable shareable) {
		this.fileHandlable = fileHandlable;
		this.shareable = shareable;
		this.coloringApp = coloringApp;
		// The hook fields are set before the screens are built, and MainScreen's handlers reach
		// shareable and categoriesScreen through this object only when clicked.
		mainScreen = new MainScreen();
		editingScreen = new EditingScreen();
		categoriesScreen = new CategoriesScreen();
		afterEffectsScreen = new AfterEffectsScreen();
	}

	public void setScreen(final Screen s) {
		coloringApp.setScreen(s);
	}

	@Override
	public void dispose() {
		mainScreen.dispose();
		categoriesScreen.dispose();
		editingScreen.dispose();
		afterEffectsScreen.dispose();
	}
}
