/*
 * Builds the category list screen. The background is one texel of the theme texture stretched over
 * the whole screen. Ad images are stacked from the bottom, and above them sits one coloured tile
 * per folder under rootFolder, each with an overlay, a localized label and an icon. Tapping a tile
 * opens a new ImagesScreen and the header button opens a new GalleryScreen, and each first
 * disposes the other child screen. dispose frees the button, the textures and labels created per
 * tile, and whichever child screen is still held.
 */
package com.galleto.colorju_symmetric.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.buttons.SuperLabel;
import com.galleto.colorju_symmetric.buttons.SuperTextButton;
import com.galleto.colorju_symmetric.other.CatAd;
import com.galleto.colorju_symmetric.other.DirExt;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Util;

import java.util.Comparator;

public class CategoriesScreen extends SuperBackableScreen
{
	public static final String rootFolder = "coloring_images";
	/**
	 * The two fields below are the child screens opened from here; showImagesScreen returns to
	 * them, and the dispose helpers release them and set them to null.
	 */
	private ImagesScreen imagesScreen;
	private GalleryScreen galleryScreen;
	/**
	 * Textures and labels created in addCategory, freed together in dispose.
	 */
	private Array<Disposable> disposables = new Array<Disposable>();
	private Array<CatAd> catAds = new Array<CatAd>();
	/**
	 * Tile colours as RGBA8888 ints, chosen by a folder's extension number and repeating every
	 * six.
	 */
	private final Color[] categoryColors;

	private final float categoryButtonWidth, categoryButtonHeight, paddingY;
	private final Group content;
	private final SuperTextButton galleryButton;

	CategoriesScreen()
	{
		// Ads are laid out before the categories, so they sit at the bottom of the scrolling
		// content and the tiles start above them.
		catAds.add(new CatAd("images/more_apps.png", new Runnable()
		{

			@Override
			public void run()
			{
				Gdx.net.openURI(
						"https://play.google.com/store/apps/developer?id=ExampleStudio");
			}
		}));

		categoryColors = new Color[] {new Color(443797247),
				new Color(-535598593), new Color(-243784961),
				new Color(-535584769), new Color(-725541377),
				new Color(314212607)};

		MyAssetManager assets = ColorjuSymmetric.getMyAssetManager();
		assets.load("themes/theme.png", Texture.class);
		assets.finishLoadingAsset("themes/theme.png");
		TextureRegion imgRegion = new TextureRegion(
				assets.get("themes/theme.png", Texture.class));
		// Narrows the region to the single texel at x = 3, so the full-screen image below shows as
		// one flat colour.
		imgRegion.setRegion(3, 0, 1, 1);

		Image img = new Image(imgRegion);
		img.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		group.addActor(img);

		categoryButtonWidth = Gdx.graphics.getWidth();
		categoryButtonHeight = Gdx.graphics.getWidth() * 0.6f;
		paddingY = EditingScreen.UNIT_WIDTH * 0.2f;

		float headerHeight = EditingScreen.toolBarHeight * 1.5f;

		content = new Group();

		// Running y position: starts one padding above the bottom, and after the ads it becomes
		// the base y for the first category tile.
		float nextY = paddingY;
		for (final CatAd catAd : catAds)
		{
			assets.load(catAd.image, Texture.class,
					Util.getTextureParamLinear());
			assets.finishLoadingAsset(catAd.image);

			Image ad = new Image(assets.get(catAd.image, Texture.class));
			ad.addListener(new ClickListener()
			{

				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					super.clicked(event, x, y);
					catAd.onClickRunnable.run();
				}

			});

			float imgWidth = ad.getWidth();
			float imgHeight = ad.getHeight();

			// Scales the ad to screen width and keeps its aspect ratio; for example, a 400 x 200
			// image on a 1080-wide screen becomes 1080 x 540, and nextY grows by 540 + paddingY.
			ad.setSize(Gdx.graphics.getWidth(),
					Gdx.graphics.getWidth() * imgHeight / imgWidth);
			ad.setY(nextY);
			nextY = nextY + ad.getHeight() + paddingY;

			content.addActor(ad);
		}

		FileHandle[] fileList = Gdx.files.internal(rootFolder).list();

		Array<DirExt> dirFiles = new Array<DirExt>();
		for (FileHandle file : fileList)
		{
			if (file.isDirectory())
				dirFiles.add(new DirExt(file));
		}

		// Sorts by extensionNumber in descending order, so the highest number gets index 0 and is
		// placed lowest, just above the ads.
		dirFiles.sort(new Comparator<DirExt>()
		{

			@Override
			public int compare(DirExt o1, DirExt o2)
			{
				return o2.extensionNumber.compareTo(o1.extensionNumber);
			}
		});

		for (int i = 0; i < dirFiles.size; i++)
		{
			DirExt dir = dirFiles.get(i);
			addCategory(nextY, i, content, dir.fileHandle.name(),
					dir.extensionNumber, dir.fileHandle.nameWithoutExtension());
		}

		// n buttons with n - 1 gaps between them, above the ad area. With no folders this comes to
		// nextY - paddingY.
		float scrollpaneHeight = dirFiles.size * categoryButtonHeight
				+ (dirFiles.size - 1) * paddingY + nextY;

		ScrollPane scrollPane = Util.genScrollPane(content, 0, null,
				Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - headerHeight,
				scrollpaneHeight, true);
		group.addActor(scrollPane);

		galleryButton = new SuperTextButton(
				ColorjuSymmetric.getLocalizer().getFontFile(),
				ColorjuSymmetric.getLocalizer().getLocalizedString("gallery"),
				"buttons/buttons.atlas", "button", "button_on",
				(int) (0.5f * headerHeight), new Color(-503322369), null, 0)
		{
			@Override
			public void onClick()
			{
				System.err.println("showing gallery...");
				// Frees any open ImagesScreen before creating the gallery, so the two child
				// screens are not both held.
				disposeImagesScreen();

				galleryScreen = new GalleryScreen();

				ColorjuSymmetric.getScreens().setScreen(galleryScreen);
			}
		};

		galleryButton.setSize(galleryButton.getWidth() * 1.2f, headerHeight);
		galleryButton.setPosition(EditingScreen.topBarHeight * 1.2f,
				Gdx.graphics.getHeight() - galleryButton.getHeight());

		group.addActor(galleryButton);
	}

	@Override
	public void show()
	{
		// Runs each time the screen is shown, restarting the content fade from transparent over
		// 0.3 seconds.
		super.show();
		content.clearActions();
		content.setColor(1, 1, 1, 0);
		content.addAction(Actions.fadeIn(0.3f));
	}

	private void addCategory(float startY, int index, Group content,
			final String fileName, final int extensionNumber,
			String imageName)
	{
		System.err.println("category:" + fileName);
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);
		// Maps extension numbers onto the colour list starting from 1: with six colours, 8 gives
		// (8 - 1) % 6 = 1. Zero or negative numbers give a negative remainder, which is clamped to
		// the first colour.
		int resultIndex = (extensionNumber - 1) % categoryColors.length;
		if (resultIndex < 0) resultIndex = 0;
		pixmap.setColor(categoryColors[resultIndex]);
		pixmap.fill();
		Texture texture = new Texture(pixmap);
		disposables.add(texture);
		Image categoryTile = new Image(texture);
		pixmap.dispose();

		categoryTile.setSize(categoryButtonWidth, categoryButtonHeight);
		// Tiles are stacked upward by button height plus padding; index 2 sits at 2 *
		// (categoryButtonHeight + paddingY) + startY.
		categoryTile.setY(index * (categoryButtonHeight + paddingY) + startY);
		content.addActor(categoryTile);
		categoryTile.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				disposeGalleryScreen();

				// A fresh ImagesScreen is created on every tap, after any gallery screen has been
				// disposed.
				imagesScreen = new ImagesScreen(rootFolder + "/" + fileName,
						extensionNumber);
				ColorjuSymmetric.getScreens().setScreen(imagesScreen);
			}
		});

		MyAssetManager assets = ColorjuSymmetric.getMyAssetManager();
		assets.load("buttons/buttons.atlas", TextureAtlas.class);
		assets.finishLoadingAsset("buttons/buttons.atlas");
		TextureAtlas buttonsAtlas = assets
				.get("buttons/buttons.atlas", TextureAtlas.class);

		Image overlay = new Image(new TextureRegionDrawable(
				buttonsAtlas.findRegion("cat_overlay")));
		overlay.setSize(categoryTile.getWidth(), categoryTile.getHeight());
		overlay.setPosition(categoryTile.getX(), categoryTile.getY());
		// Lets taps through the overlay, label and icon reach categoryTile's listener.
		overlay.setTouchable(Touchable.disabled);
		content.addActor(overlay);

		// The text after the last underscore is used as the localization key; a folder named like
		// "03_animals2" gives the key "animals2".
		String[] labelNames = imageName.split("_");

		float padding = EditingScreen.toolBarHeight * 0.5f;
		SuperLabel label = new SuperLabel(
				ColorjuSymmetric.getLocalizer().getFontFile(),
				ColorjuSymmetric.getLocalizer().getLocalizedString(
						labelNames[labelNames.length - 1]),
				(int) (1f * EditingScreen.toolBarHeight),
				new Color(-503322369), null, 0);
		label.setTouchable(Touchable.disabled);
		label.setSize(categoryButtonWidth - 2 * padding,
				(int) (1f * EditingScreen.toolBarHeight));
		label.setPosition(categoryTile.getX() + padding, categoryTile.getY() + padding);

		label.setAlignment(Align.right);
		label.setWrap(true);
		content.addActor(label);

		disposables.add(label);

		Image iconImg = new Image(new TextureRegionDrawable(buttonsAtlas
				.findRegion(labelNames[labelNames.length - 1].replaceAll("[0-9]", ""))));
		iconImg.setTouchable(Touchable.disabled);
		float size = categoryButtonHeight - 2f * EditingScreen.toolBarHeight;
		iconImg.setSize(size, size);
		// Since size is the tile height minus 2 * toolBarHeight, the icon sits 0.5 * toolBarHeight
		// in from the tile's left edge and 1.4 * toolBarHeight up from its bottom.
		iconImg.setPosition(
				categoryTile.getX() + (categoryButtonHeight - size) * 0.5f * 0.5f,
				categoryTile.getY() + (categoryButtonHeight - size) * 0.7f);
		content.addActor(iconImg);

	}

	/**
	 * Prefers the gallery screen, reloading it with the given image index, and otherwise falls
	 * back to the held ImagesScreen. If neither is held, nothing changes.
	 */
	void showImagesScreen(int selectedLabel, long selectimgIndex)
	{
		if (galleryScreen != null)
		{
			galleryScreen.reloadEditableImgs(selectimgIndex);
			ColorjuSymmetric.getScreens().setScreen(galleryScreen);
		} else if (imagesScreen != null)
		{
			ColorjuSymmetric.getScreens().setScreen(imagesScreen);
		}
	}

	@Override
	public void onBackPressed()
	{
		// If removePopup reports that a premium popup was open and removed, the back press stops
		// there; otherwise it returns to the main screen.
		if (ColorjuSymmetric.getPremiumButton().removePopup()) return;
		ColorjuSymmetric.getScreens()
				.setScreen(ColorjuSymmetric.getScreens().mainScreen);
	}

	@Override
	public void addPremiumButton()
	{
		ColorjuSymmetric.getPremiumButton().addToGroup(group,
				Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true, true,
				popupGroup);
	}

	private void disposeImagesScreen()
	{
		// The disposed flag stops a screen that has already been disposed from being disposed a
		// second time; the reference is set to null in every case.
		if (imagesScreen != null && !imagesScreen.disposed)
		{
			imagesScreen.dispose();
		}
		imagesScreen = null;
	}

	/**
	 * The screen passed here is the one showImagesScreen returns to and disposeGalleryScreen
	 * frees.
	 */
	void setGalleryScreen(GalleryScreen galleryScreen)
	{
		this.galleryScreen = galleryScreen;
	}

	private void disposeGalleryScreen()
	{
		if (galleryScreen != null && !galleryScreen.disposed)
			galleryScreen.dispose();
		galleryScreen = null;
	}

	@Override
	public void dispose()
	{
		// Also frees any child screens still held, so every screen reachable from here is released
		// along with it.
		super.dispose();
		galleryButton.dispose();

		// Holds the category labels and colour textures added in addCategory.
		for (Disposable disposable : disposables)
		{
			disposable.dispose();
		}

		disposeImagesScreen();
		disposeGalleryScreen();

	}
}
