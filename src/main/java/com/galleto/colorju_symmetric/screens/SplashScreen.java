/*
 * Shows the splash image on a fixed background colour and spreads up to three loading tasks over
 * separate frames. setLoader stores the tasks and resets the frame counter. render draws first and
 * then, once more than two frames have passed since the last task, runs the next task still set
 * and clears it, so each runs once and in order.
 */
package com.galleto.colorju_symmetric.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Util;

public class SplashScreen extends SuperCommonScreen {
	private Runnable loader, loader2, loader3;
	private long startTime = 0;
	/**
	 * Frames drawn since the last loader ran or since setLoader.
	 */
	private int renderCount = 0;
	private final float r, g, b;

	public SplashScreen() {
		MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

		myAssetManager.load("images/spash.png", Texture.class, Util.getTextureParamLinear());
		myAssetManager.finishLoadingAsset("images/spash.png");

		Texture splashP = myAssetManager.get("images/spash.png", Texture.class);

		Image splash = new Image(splashP);
		float size = 0.72f * Gdx.graphics.getWidth();
		splash.setSize(size, size);

		splash.setPosition(0.5f * (Gdx.graphics.getWidth() - splash.getWidth()),
				0.5f * (Gdx.graphics.getHeight() - splash.getHeight()));
		group.addActor(splash);

		r = 0.5647058823529412f;
		g = 0.7490196078431373f;
		b = 0.5372549019607843f;
	}

	public void setLoader(final Runnable loader, final Runnable loader2, final Runnable loader3) {
		this.loader = loader;
		this.loader2 = loader2;
		this.loader3 = loader3;
		startTime = System.currentTimeMillis();
		renderCount = 0;
	}

	@Override
	public void show() {

	}

	@Override
	public void render(float deltaTime) {
		Gdx.gl.glClearColor(r, g, b, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(deltaTime);
		stage.draw();
		renderCount += 1;
		// run one pending loader every few frames so the splash stays visible
		if (renderCount > 2) {
			if (loader != null) {
				loader.run();
				loader = null;
				System.err.println("loader 1 run");
				renderCount = 0;
			}
			else if (loader2 != null) {
				loader2.run();
				loader2 = null;
				System.err.println("loader 2 run");
				renderCount = 0;
			}
			else if (loader3 != null) {
				loader3.run();
				loader3 = null;
				System.err.println("loader 3 run");
				renderCount = 0;
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
