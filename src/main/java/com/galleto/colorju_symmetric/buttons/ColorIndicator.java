/*
 * A clickable color swatch whose click adds its current color to a bookmarked palette. A 1x1 RGB
 * pixmap backs a texture shown by an Image twice as wide as it is high. changeColor refills the
 * pixmap and copies it into that texture, and a click reads the single pixel back and passes it to
 * the palette. setBookmarkedPalette must be called before the first click, because bookmarkColor
 * uses the field directly. dispose frees both the texture and the pixmap.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.palettes.BookmarkedPalette;

public class ColorIndicator extends Group implements Disposable {
	
	private final Pixmap pixmap;
	private final Texture texture;
	private BookmarkedPalette bookmarkedPalette;
	
	public ColorIndicator(final float height) {

		// RGB888 has no alpha channel, so the alpha of 1 set in changeColor is not stored in the
		// pixmap.
		pixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);
		pixmap.setColor(Color.RED);
		pixmap.fill();

		texture = new Texture(pixmap);

		final Image image = new Image(texture);

		addActor(image);
		
		// A height of 60 gives a 120x60 swatch, and the group takes the same size so it can be hit
		// anywhere over the swatch.
		image.setSize(2 * height, height);
		
		setSize(image.getWidth(), image.getHeight());
		
		setPosition(height, 0);
		
		addListener(new ClickListener(){
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				super.clicked(event, x, y);
				bookmarkColor();
			}
		});
		
		final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

		myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);

		myAssetManager.finishLoadingAsset("buttons/buttons.atlas");

		final TextureAtlas atlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);

		final Image bookmarkIcon = new Image(atlas.findRegion("add_to_bookmarks"));
		
		bookmarkIcon.setSize(image.getHeight(), image.getHeight());
		// The icon is a square one height wide at the swatch's right end: on a 120x60 swatch it
		// sits at x 60.
		bookmarkIcon.setPosition(image.getWidth() - bookmarkIcon.getWidth(), 0);
		
		// With touch disabled the icon is skipped in hit tests, so a press on it reaches the group
		// and its click listener.
		bookmarkIcon.setTouchable(Touchable.disabled);
		
		addActor(bookmarkIcon);
		
	}
	
	public void setBookmarkedPalette(final BookmarkedPalette bookmarkedPalette){
		this.bookmarkedPalette = bookmarkedPalette;
	}
	
	private void bookmarkColor(){
		// getPixel returns the packed RGBA8888 value of the only pixel, which is the last color
		// set by changeColor.
		bookmarkedPalette.addColor(pixmap.getPixel(0, 0));
	}

	public void changeColor(final float r, final float g, final float b) {
		pixmap.setColor(r, g, b, 1);
		pixmap.fill();
		// Uploads the refilled pixmap into the existing texture at the origin instead of creating
		// a new texture on each change.
		texture.draw(pixmap, 0, 0);

	}
	
	@Override
	public void dispose() {
		texture.dispose();
		pixmap.dispose();
	}

}
