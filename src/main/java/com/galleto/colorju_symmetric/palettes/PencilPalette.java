/*
 * Shows a scrollable grid of fixed palette colours and, when a square is tapped, sends its red,
 * green and blue values to both the colour indicator and the HSV chooser. The colours are written
 * into one small texture, and each square is a one-texel region of it scaled up to button size. A
 * second group of non-touchable highlight rings is laid over the squares. addAddingAnimation fades
 * only the squares back in, and dispose frees the texture this class created.
 */
package com.galleto.colorju_symmetric.palettes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.buttons.ColorIndicator;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Util;
import com.galleto.colorju_symmetric.screens.EditingScreen;

import java.nio.ByteBuffer;

public class PencilPalette extends Group implements Disposable
{

	/**
	 * Both receive the same red, green and blue values on every tap, through onChangeColor.
	 */
	private final ColorIndicator colorIndicator;
	private final HSVChooser hsvChooser;

	/**
	 * Owned by this palette and freed in dispose; every colour square draws one texel of it.
	 */
	private final Texture colorTexture;
	/**
	 * Holds only the colour squares, apart from the highlight rings, so the fade in
	 * addAddingAnimation leaves the rings fully visible.
	 */
	private final Group content = new Group();

	public PencilPalette(ColorIndicator colorIndicator,
			HSVChooser hsvChooser)
	{
		this.colorIndicator = colorIndicator;
		this.hsvChooser = hsvChooser;

		final int[] colors = new int[] {-2452225, 255, -1, 6750207,
				1993861887, -1881614081, 291812607, 15359, 1888400383,
				52596479, 12188671, 442745599, 13434879, 65535, 2055846143,
				1078876927, 1826285567, 6984703, 8824831, 4766463,
				-1815287041, 1332332287, 1471998975, -2091277313,
				1683404799, -2147450625, 1934595839, -1154251265,
				1697497599, -693182977, 1799332095, -1721526017,
				-59441665, -162289921, -862340353, -1133728513,
				-928855809, 1781097471, -1525981441, -1133208833,
				-872349697, -844833025, -318095361, -432840705,
				-970112257, -16776961, -902547969, -1021228801,
				-2147483393, -1270331137, -317252353, -590555137,
				-11243265, -298528001, -846094593, -58677761, -15428609,
				-5583617, -379088129, -7232257, -4076289, -615482881,
				-42176769, -258889217, -16745217, -634297345, -609568257,
				-415936257, -1222947585, -1353105665, -1552989953,
				1364085247, -1251664385, -2144141057, -1181317633,
				1581461759, -1131972609, -1302778369, -287718145,
				-930454017, -1838195713, 1346253567, -2025709569,
				-2108479745, -7987201, -5356801, -12634881, -12058369,
				-19353089, -9549057, -8388353, -312344321, -4259585,
				-6749953, -3431169, -90350849, -36326913, -90422017,
				-628463617, -8781569, -8240129, -863742721, -36063745,
				-68652801, -2162433, -39169, -65281, -855703297, -3407617,
				-253193729, -1484062465, -184901633, -2039348993,
				-491376129, -3669761, -337526017, -788589313, -50952449,
				-253326081, -33619713, -2424577, -573570817, 27486463,
				62621183, 174788095, -975078657, 1473380607, 24735743,
				1860923135, -2087615745, 8388863, 483631871, 2096890111,
				294924543, 1233012991, 1672965375, -1646226433,
				1872314623, 869046783, -2013320449, 7692031, -2018939905,
				-1954119425, -2139062017, -1247242753, 2021757951,
				-1498763521, -1296124417, 758659839, -1617332225,
				-1111308289, -640233473, 993144319, -1128481537};

		// 16 x 16 gives 256 texels, so the palette can have at most 256 entries or putInt below
		// runs past the end of the buffer.
		Pixmap pixmap = new Pixmap(16, 16, Pixmap.Format.RGBA8888);
		ByteBuffer buffer = pixmap.getPixels();

		// each pixel of the 16x16 texture holds one palette color
		for (int i = 0; i < colors.length; i++)
		{
			// A ByteBuffer writes big-endian by default, so the int's highest byte lands first and
			// an RGBA8888 value is stored as R, G, B, A, the same layout Color.set reads further
			// down.
			buffer.putInt(i * 4, colors[i]);
		}

		colorTexture = new Texture(pixmap);
		colorTexture.setFilter(Texture.TextureFilter.Nearest,
				Texture.TextureFilter.Nearest);

		Group contentWithHighlight = new Group();
		Group highlights = new Group();
		float colorButtonSize = 0.8f * EditingScreen.UNIT_WIDTH;
		float width = 0.84f * Gdx.graphics.getWidth();
		float y = 0.02f * Gdx.graphics.getWidth();

		// Must come out as at least 1: the modulo and division by colorsPerRow below throw
		// ArithmeticException on zero.
		int colorsPerRow = (int) (width / colorButtonSize);

		MyAssetManager assets = ColorjuSymmetric.getMyAssetManager();
		assets.load("buttons/buttons.atlas", TextureAtlas.class);
		assets.finishLoadingAsset("buttons/buttons.atlas");
		TextureRegion highlightImg = new TextureRegion(assets
				.get("buttons/buttons.atlas", TextureAtlas.class)
				.findRegion("palette_circle"));

		// This is the last row's index times the button size. With 10 per row and 25 colours, the
		// last index is 24, 24 - 24 % 10 = 20, and 20 / 10 = 2, so maxY is 2 * colorButtonSize.
		float maxY = colorButtonSize
				* ((colors.length - 1 - (colors.length - 1) % colorsPerRow)
						/ colorsPerRow);

		for (int i = 0; i < colors.length; i++)
		{
			// Finds the colour's texel in the texture, which is 16 wide regardless of the
			// on-screen layout; for example i = 20 gives x = 4 and row = 1.
			int x = i % 16;
			int row = (i - x) / 16;

			Image img = new Image(
					new TextureRegion(colorTexture, x, row, 1, 1));

			img.setSize(colorButtonSize, colorButtonSize);

			int indexX = i % colorsPerRow;
			int indexY = (i - indexX) / colorsPerRow;

			// Row 0 is placed at maxY + y and later rows step downward, because scene2d's y axis
			// points up; the last row ends up at y.
			img.setPosition(indexX * colorButtonSize,
					maxY - indexY * colorButtonSize + y);
			content.addActor(img);
			final Color c = new Color();
			c.set(colors[i]);
			img.addListener(new ClickListener()
			{
				// Each listener keeps its own Color built for this index, so a tap reports the
				// colour of the square that was hit.
				private Color color = c;

				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					super.clicked(event, x, y);
					onChangeColor(color.r, color.g, color.b);
				}

			});

			Image highlight = new Image(highlightImg);
			// 2% larger than the square and shifted down-left by 1% of its size, so the ring is
			// centred on the square.
			highlight.setSize(1.02f * colorButtonSize,
					1.02f * colorButtonSize);
			highlight.setPosition(img.getX() - 0.01f * colorButtonSize,
					img.getY() - 0.01f * colorButtonSize);
			// The rings are added after the squares and so lie on top of them; disabling touch
			// lets taps reach the square underneath.
			highlight.setTouchable(Touchable.disabled);
			highlights.addActor(highlight);
		}

		contentWithHighlight.addActor(content);
		contentWithHighlight.addActor(highlights);

		// The texture already holds the pixel data, so the CPU-side pixmap is no longer needed.
		pixmap.dispose();

		// The top row's upper edge is at maxY + y + colorButtonSize, and adding y once more leaves
		// the same margin above the grid as below it.
		float contentHeight = maxY + 2 * y + colorButtonSize;
		content.setHeight(contentHeight);
		highlights.setHeight(contentHeight);

		ScrollPane scrollPane = Util.genScrollPane(contentWithHighlight, 0,
				null, width,
				EditingScreen.toolBarY - EditingScreen.gestureAvoidHeight,
				contentHeight, true);

		// Centres the grid's actual width (colorsPerRow squares) within 90% of the screen width,
		// and sets the pane's bottom at the gesture-avoidance height.
		scrollPane.setPosition((0.9f * Gdx.graphics.getWidth()
				- colorsPerRow * colorButtonSize) * 0.5f,
				EditingScreen.gestureAvoidHeight);
		addActor(scrollPane);
	}

	public void onChangeColor(float r, float g, float b)
	{
		colorIndicator.changeColor(r, g, b);
		hsvChooser.setColor(r, g, b);
	}

	/**
	 * Clears earlier actions and sets alpha to 0 first, so calling this again restarts the fade
	 * from transparent; val is the fade duration in seconds.
	 */
	public void addAddingAnimation(float val)
	{
		content.clearActions();
		content.setColor(1, 1, 1, 0);

		AlphaAction alphaAction = Actions.fadeIn(val);
		alphaAction.setInterpolation(Interpolation.fade);

		content.addAction(alphaAction);

	}

	@Override
	public void dispose()
	{
		// The highlight atlas belongs to the asset manager and is not released here.
		colorTexture.dispose();
	}

}
