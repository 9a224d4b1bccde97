/*
 * Sets up a stage measured in screen pixels with two layers: group for the screen's content and
 * popupGroup for popups. A listener on the stage turns the Back key into a call to onBackPressed,
 * which subclasses override. Each frame, render clears to black, then advances and draws the
 * stage. resize keeps the viewport matched to the window, and dispose frees the stage.
 */
package com.galleto.colorju_symmetric.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * Base of every screen: a stage in screen pixels holding the screen's content in group and, above
 * it, popupGroup for popups. The device Back key reaches onBackPressed.
 */
public abstract class SuperCommonScreen implements Screen {
	protected final Stage stage;
	protected final Group group;
	protected final Group popupGroup;

	public SuperCommonScreen() {
		stage = new Stage(new ScreenViewport());
		group = new Group();
		popupGroup = new Group();
		// Actors added later are drawn later and are hit first, so popupGroup, added second, sits
		// above group and takes touches before it.
		stage.addActor(group);
		stage.addActor(popupGroup);

		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// Other keys return false, which leaves them unhandled; returning true marks Back
				// as handled.
				if (keycode != Input.Keys.BACK) return false;
				onBackPressed();
				return true;
			}
		});
	}

	public void onBackPressed() {
	}

	@Override
	public void show() {
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Passing true centres the camera, so stage point (0,0) stays at the window's bottom-left
		// corner after a resize.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		stage.dispose();
	}
}
