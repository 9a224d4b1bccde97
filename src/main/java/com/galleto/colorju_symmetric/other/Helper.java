/*
 * Plays a scripted tutorial over the editing screen. A hand image moves across the stage and, at
 * each stop, drives the real editor controls: zoom, a brush stroke, a pan, a long-press color
 * pick, a palette switch, a bucket fill, a gradient fill, a pattern fill, undo and done. Each step
 * is an Actions.sequence whose final custom Action calls the next step method, so control flows
 * from start() through the private steps to end(). The group's own position is the fingertip
 * anchor, and the hand images are children offset around that origin. State carries across steps:
 * the long-press coordinates set in readyToStartLongPress are reused by the later fill steps, and
 * originalColor is saved in start() and restored in end().
 */
package com.galleto.colorju_symmetric.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.brushes.Tools;
import com.galleto.colorju_symmetric.buttons.BrushButton;
import com.galleto.colorju_symmetric.buttons.BucketButton;
import com.galleto.colorju_symmetric.buttons.DoneButton;
import com.galleto.colorju_symmetric.buttons.GradientButton;
import com.galleto.colorju_symmetric.buttons.GradientEditorButton;
import com.galleto.colorju_symmetric.buttons.NextPaletteButton;
import com.galleto.colorju_symmetric.buttons.PatternBucketButton;
import com.galleto.colorju_symmetric.buttons.SuperLabel;
import com.galleto.colorju_symmetric.buttons.UndoButton;
import com.galleto.colorju_symmetric.editor.EditingImage;
import com.galleto.colorju_symmetric.palettes.PencilPalette;
import com.galleto.colorju_symmetric.screens.EditingScreen;

/**
 * Group that moves as a whole: actions on it change its position, and the child images follow it.
 */
public class Helper extends Group implements Disposable {

	/**
	 * Not set by the constructor; setDoneButton must be called before the script reaches
	 * pointToDoneButton, which dereferences it.
	 */
	private DoneButton doneButton;
	private final EditingImage image;
	private final Group container;
	private final PencilPalette pencilPalette;
	private final NextPaletteButton nextPaletteButton;
	private final BucketButton bucketButton;
	private final BrushButton brushButton;
	private final GradientButton gradientButton;
	private PatternBucketButton patternBucketButton;
	private UndoButton undoButton;
	private Group toolBar;

	private final MySprite zoomSprite;
	private final Image untouchedHandImage;
	private final Image pointingHandImage;
	private final Image panHandImage;
	private final Image overlayImage;
	private final SuperLabel longPressLabel;

	/**
	 * Holds the user's final color, captured in start() and written back to the palette in end(),
	 * so the colors set during the tutorial do not persist.
	 */
	Color originalColor = Tools.DEFAULT_COLOR.cpy();
	/**
	 * Zoom value read right after start()'s zoom reset; zoomInAction stops once the zoom falls
	 * below half of it.
	 */
	private float initialZoom;

	public Helper(EditingImage image, Group container, PencilPalette pencilPalette, NextPaletteButton nextPaletteButton, BucketButton bucketButton, BrushButton brushButton, GradientButton gradientButton, PatternBucketButton patternBucketButton, UndoButton undoButton, Group toolBar) {
		this.image = image;
		this.container = container;
		this.pencilPalette = pencilPalette;
		this.nextPaletteButton = nextPaletteButton;
		this.bucketButton = bucketButton;
		this.brushButton = brushButton;
		this.gradientButton = gradientButton;
		this.patternBucketButton = patternBucketButton;
		this.undoButton = undoButton;
		this.toolBar = toolBar;

		// Every hand image is 30% of the screen width, e.g. 324 px on a 1080 px wide screen.
		float size = Gdx.graphics.getWidth() * 0.3f;
		zoomSprite = new MySprite("help/zoom.png", 2, 4, 0, 0.03f, true);
		zoomSprite.setSize(size, size);
		// Centered on the group origin, so the sprite sits over the anchor point.
		zoomSprite.setPosition(-size * 0.5f, -size * 0.5f);

		untouchedHandImage = new Image(loadTexture("help/untouched.png"));
		untouchedHandImage.setSize(size, size);
		untouchedHandImage.setPosition(-size * 0.5f, -size * 0.5f);

		pointingHandImage = new Image(loadTexture("help/painting.png"));
		pointingHandImage.setSize(size, size);
		// With y = -size, the image spans from -size to 0, so it hangs entirely below the anchor
		// point; the pan image below uses the same placement.
		pointingHandImage.setPosition(-size * 0.5f, -size);

		panHandImage = new Image(loadTexture("help/pan.png"));
		panHandImage.setSize(size, size);
		panHandImage.setPosition(-size * 0.5f, -size);

		MyAssetManager assMan = ColorjuSymmetric.getMyAssetManager();
		assMan.load("themes/theme.png", Texture.class);
		// finishLoadingAsset blocks until the texture is ready, so the get() call on the next line
		// cannot fail with an unloaded asset.
		assMan.finishLoadingAsset("themes/theme.png");
		// a single pixel of the theme texture, stretched over the whole screen
		TextureRegion overlayTextureRegion = new TextureRegion(assMan.get("themes/theme.png", Texture.class));
		overlayTextureRegion.setRegion(2, 0, 1, 1);
		overlayImage = new Image(overlayTextureRegion);
		// Sized to the full screen when constructed; it is not resized afterwards.
		overlayImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		longPressLabel = new SuperLabel("lang/Parisish.ttf", ColorjuSymmetric.getLocalizer().getLocalizedString("long_press_color_pick"), (int) EditingScreen.UNIT_WIDTH, Color.BLACK, new Color(0xbaff44ff), 0.075f * EditingScreen.UNIT_WIDTH);
		// Zero width with centered alignment centers the text on x = 0, which is the anchor,
		// because startLongPress also places the label at x = 0.
		longPressLabel.setWidth(0);
		longPressLabel.setAlignment(Align.center);
	}

	public void setDoneButton(DoneButton doneButton) {
		this.doneButton = doneButton;
	}

	/**
	 * Loads the texture synchronously with linear filtering parameters and returns it from the
	 * shared asset manager; the constructor calls this once per hand image.
	 */
	private Texture loadTexture(String file) {

		MyAssetManager assMan = ColorjuSymmetric.getMyAssetManager();
		assMan.load(file, Texture.class, Util.getTextureParamLinear());
		assMan.finishLoadingAsset(file);
		return assMan.get(file, Texture.class);
	}

	/**
	 * Entry point. Clearing children and pending actions first lets the tutorial restart from a
	 * clean state even if an earlier run was interrupted.
	 */
	public void start() {
		clear();
		clearActions();

		// Called before any tutorial drawing touches the image.
		image.backup();

		// The color is saved here, before the next lines overwrite it.
		originalColor.set(ColorjuSymmetric.getDataAccess().getFinalColor());
		// end() repeats the same double click, followed by the same gradient first-color
		// selection.
		brushButton.onClick();
		brushButton.onClick();
		pencilPalette.onChangeColor(Tools.DEFAULT_COLOR.r, Tools.DEFAULT_COLOR.g, Tools.DEFAULT_COLOR.b);
		brushButton.resetOpacity();
		gradientButton.getFirstColorButton().onClickAction();
		// end() makes the same zoom call. initialZoom is read after it, so zoomInAction measures
		// against the zoom this call produces.
		image.doZoom(0, 0, 1000);

		initialZoom = image.getZoom();

		nextPaletteButton.showHsvChooser();

		container.addActor(this);
		// Added after the helper, so the overlay becomes the container's last child and is drawn
		// above it.
		container.addActor(overlayImage);

		// Starts at the image's top-right corner, in stage coordinates. E.g. on an 800x800 image,
		// the hand starts at local (800,800) and glides to (400,400) over 2 s.
		Vector2 point = new Vector2(image.getWidth(), image.getHeight());
		image.localToStageCoordinates(point);
		setPosition(point.x, point.y);

		addActor(untouchedHandImage);
		point.set(image.getWidth() * 0.5f, image.getHeight() * 0.5f);
		image.localToStageCoordinates(point);
		// Custom actions return true, so they run once and let the sequence finish; the zoom step
		// starts only after the move completes.
		addAction(Actions.sequence(Actions.moveTo(point.x, point.y, 2), new Action() {
			@Override
			public boolean act(float delta) {
				untouchedHandImage.remove();
				startZoom();
				return true;
			}
		}));
	}

	/**
	 * Runs every frame, zooming about the image center by -delta. Returning false keeps it running
	 * until the zoom drops below half of initialZoom (e.g. 1.0 stops once it passes 0.5). It then
	 * moves the hand to the 30%/30% point and hands off to startPainting.
	 */
	private Action zoomInAction = new Action() {

		@Override
		public boolean act(float delta) {
			image.doZoom(image.getWidth() * 0.5f, image.getHeight() * 0.5f, -delta);
			if (image.getZoom() < initialZoom * 0.5f) {
				Vector2 point = new Vector2(image.getWidth() * 0.3f, image.getHeight() * 0.3f);
				image.localToStageCoordinates(point);
				zoomSprite.remove();
				addActor(untouchedHandImage);
				addAction(Actions.sequence(Actions.moveTo(point.x, point.y, 0.5f), new Action() {
					@Override
					public boolean act(float delta) {
						untouchedHandImage.remove();
						startPainting();
						return true;
					}
				}));
				return true;
			}

			return false;
		}
	};

	private void startZoom() {
		addActor(zoomSprite);
		addAction(zoomInAction);
	}

	/**
	 * Previous stroke point, in image-local coordinates. paintAction draws a segment from it to
	 * the current anchor each frame.
	 */
	private final Vector2 lastPaintPoint = new Vector2();
	/**
	 * Runs alongside the moveTo in startPainting, so each frame draws a line along the path the
	 * group has moved, until removeAction stops it.
	 */
	private Action paintAction = new Action() {

		@Override
		public boolean act(float delta) {
			Vector2 point = new Vector2(getX(), getY());
			image.stageToLocalCoordinates(point);
			image.getTool().drawLine(lastPaintPoint.x, lastPaintPoint.y, point.x, point.y);
			lastPaintPoint.set(point);
			return false;
		}
	};

	private void startPainting() {
		// Seeds the stroke at the current anchor (the 30%/30% point). Without it, the first
		// segment would start from (0,0).
		lastPaintPoint.set(getX(), getY());
		image.stageToLocalCoordinates(lastPaintPoint);

		addActor(pointingHandImage);
		addAction(paintAction);
		// Over 0.5 s, the stroke runs diagonally from 30%/30% to 70%/70% of the image.
		Vector2 point = new Vector2(image.getWidth() * 0.7f, image.getHeight() * 0.7f);
		image.localToStageCoordinates(point);
		addAction(Actions.sequence(Actions.moveTo(point.x, point.y, 0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				removeAction(paintAction);
				pointingHandImage.remove();
				addActor(untouchedHandImage);
				Vector2 point = new Vector2(image.getWidth() * 0.5f, image.getHeight() * 0.3f);
				image.localToStageCoordinates(point);
				addAction(Actions.sequence(Actions.moveTo(point.x, point.y, 0.5f), new Action() {
					@Override
					public boolean act(float delta) {
						untouchedHandImage.remove();
						startPanAnimation();
						return true;
					}
				}));
				return true;
			}
		}));
	}

	/**
	 * Shifts the image by width*0.002 per 60 fps frame; the delta*60 factor scales that to the
	 * actual frame time. Over the 2 s pan this totals about 0.24 of the image width (120 frames ×
	 * 0.002).
	 */
	private final Action panAction = new Action() {

		@Override
		public boolean act(float delta) {
			image.changeY(image.getWidth() * 0.002f * delta * 60);
			return false;
		}
	};

	private void startPanAnimation() {
		addActor(panHandImage);
		addAction(panAction);
		// The pan hand moves from 50%/30% to 50%/70% while panAction runs, so the hand and the
		// image motion overlap for the full 2 s.
		Vector2 point = new Vector2(image.getWidth() * 0.5f, image.getHeight() * 0.7f);
		image.localToStageCoordinates(point);
		addAction(Actions.sequence(Actions.moveTo(point.x, point.y, 2), new Action() {
			@Override
			public boolean act(float delta) {
				removeAction(panAction);
				panHandImage.remove();
				readyToStartLongPress();
				return true;
			}
		}));
	}

	/**
	 * Stores the point in two forms: local values for image calls, and stage coordinates in
	 * longPressPoint for hand moves. doBucketting1, doGradient and pointToPatternBucket reuse
	 * both, so this step must run before them.
	 */
	private void readyToStartLongPress() {
		addActor(untouchedHandImage);
		longPressXVal = image.getWidth() * 0.5f;
		longPressYVal = image.getHeight() * 0.3f;
		longPressPoint = new Vector2(longPressXVal, longPressYVal);
		image.localToStageCoordinates(longPressPoint);
		addAction(Actions.sequence(Actions.moveTo(longPressPoint.x, longPressPoint.y, 0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				untouchedHandImage.remove();
				startLongPress();
				return true;
			}
		}));
	}

	private void startLongPress() {
		addActor(pointingHandImage);

		// pointingHandImage spans y = -size to 0, so its y plus its height is 0: the label's
		// bottom edge sits on the anchor, just above the hand.
		longPressLabel.setPosition(0, pointingHandImage.getY() + pointingHandImage.getHeight());

		addActor(longPressLabel);

		// Shows the label for 4 s, then simulates the long press at the stored local point. It
		// waits 1 s more before moving on.
		addAction(Actions.sequence(Actions.delay(4), new Action() {
			@Override
			public boolean act(float delta) {
				longPressLabel.remove();
				image.onLongPress(longPressXVal, longPressYVal);
				return true;
			}
		}, Actions.delay(1), new Action() {
			@Override
			public boolean act(float delta) {
				pointingHandImage.remove();
				switchToPencilPalette();
				return true;
			}
		}));
	}

	private Vector2 longPressPoint;
	private float longPressXVal;
	private float longPressYVal;

	/**
	 * Moves to the center of nextPaletteButton over 1 s and swaps in the pointing hand to mimic a
	 * tap. It pauses 0.5 s before switching palettes.
	 */
	private void switchToPencilPalette() {
		addActor(untouchedHandImage);
		Vector2 point = new Vector2(nextPaletteButton.getWidth() * 0.5f, nextPaletteButton.getHeight() * 0.5f);
		nextPaletteButton.localToStageCoordinates(point);
		addAction(Actions.sequence(Actions.moveTo(point.x, point.y, 1), new Action() {
			@Override
			public boolean act(float delta) {
				untouchedHandImage.remove();
				addActor(pointingHandImage);
				return true;
			}
		}, Actions.delay(0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				switchToPencilPalette2();
				return true;
			}
		}));
	}

	private void switchToPencilPalette2() {

		pointingHandImage.remove();
		addActor(untouchedHandImage);

		nextPaletteButton.showPencilPalette();
		// addActor appends to the child list. Removing and re-adding the helper, then the overlay,
		// puts both at the end of the container again, overlay last, above any actors added in
		// between.
		remove();
		container.addActor(this);
		overlayImage.remove();
		container.addActor(overlayImage);

		Vector2 point = new Vector2(bucketButton.getWidth() * 0.5f, bucketButton.getHeight() * 0.5f);
		bucketButton.localToStageCoordinates(point);
		// First slides horizontally to the screen center at the current height and sets a fixed
		// color through the palette. It then moves to the bucket button's center.
		addAction(Actions.sequence(Actions.moveTo(Gdx.graphics.getWidth() * 0.5f, getY(), 0.8f), new Action() {
			@Override
			public boolean act(float delta) {
				Color c = new Color(0xed0a3fff);
				pencilPalette.onChangeColor(c.r, c.g, c.b);
				return true;
			}
		}, Actions.moveTo(point.x, point.y, 0.8f), new Action() {
			@Override
			public boolean act(float delta) {
				untouchedHandImage.remove();
				addActor(pointingHandImage);
				doBucketting1();
				return true;
			}
		}));
	}

	/**
	 * Taps the bucket button after 0.5 s, then carries the hand back to the stored long-press
	 * point.
	 */
	private void doBucketting1() {
		addAction(Actions.sequence(Actions.delay(0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				bucketButton.onClick();
				pointingHandImage.remove();
				addActor(untouchedHandImage);
				return true;
			}
		}, Actions.moveTo(longPressPoint.x, longPressPoint.y, 0.8f), new Action() {
			@Override
			public boolean act(float delta) {
				doBucketting2();
				return true;
			}
		}));
	}

	private void doBucketting2() {
		untouchedHandImage.remove();
		addActor(pointingHandImage);
		addAction(Actions.sequence(Actions.delay(0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				// Draws with the image's current tool, which is selected after the bucket click,
				// at the long-press point in local coordinates.
				image.getTool().draw(longPressXVal, longPressYVal);
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				doGradient();
				return true;
			}
		}));
	}

	/**
	 * Scripts a gradient fill: open the gradient button, pick cyan for the first color and yellow
	 * for the second from the palette row, close the button, then draw at the long-press point.
	 */
	private void doGradient() {
		Vector2 point = new Vector2(gradientButton.getWidth() * 0.5f, gradientButton.getHeight() * 0.5f);
		gradientButton.localToStageCoordinates(point);
		GradientEditorButton gradientSecondColor = gradientButton.getSecondColorButton();
		GradientEditorButton gradientFirstColor = gradientButton.getFirstColorButton();
		// Reset, then select the second color, before the hand ever reaches the button; later taps
		// select each color explicitly before its palette change.
		gradientButton.resetGradient();
		gradientSecondColor.onClickAction();
		gradientSecondColor.setSelected();
		// Computed by summing offsets rather than localToStageCoordinates. Each center adds the
		// button's own position to its parent's, and y is also raised by the toolbar's top edge
		// (toolBar y + height). The positions are taken before the gradient button is opened.
		Vector2 gradientSecondPoint = new Vector2(gradientSecondColor.getWidth() * 0.5f + gradientSecondColor.getX() + gradientSecondColor.getParent().getX(), gradientSecondColor.getHeight() * 0.5f + gradientSecondColor.getY() + gradientSecondColor.getParent().getY() + toolBar.getY() + toolBar.getHeight());
		Vector2 gradientFirstPoint = new Vector2(gradientFirstColor.getWidth() * 0.5f + gradientFirstColor.getX() + gradientFirstColor.getParent().getX(), gradientFirstColor.getHeight() * 0.5f + gradientFirstColor.getY() + gradientFirstColor.getParent().getY() + toolBar.getY() + toolBar.getHeight());
		Vector2 nextPalettePoint = new Vector2(nextPaletteButton.getWidth() * 0.5f, nextPaletteButton.getHeight() * 0.5f);
		nextPaletteButton.localToStageCoordinates(nextPalettePoint);
		// Library color constants, only read for their channels here.
		final Color c1st = Color.CYAN;
		final Color c2nd = Color.YELLOW;

		addAction(Actions.sequence(Actions.moveTo(point.x, point.y, 1), new Action() {
			@Override
			public boolean act(float delta) {

				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				gradientButton.onClick();
				// Called right after opening the gradient button; pointToPatternBucket makes the
				// same pairing for the pattern bucket.
				gradientButton.removeHideListener();
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), Actions.moveTo(gradientFirstPoint.x, gradientFirstPoint.y, 1), new Action() {
			@Override
			public boolean act(float delta) {

				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), new Action() {
			@Override
			public boolean act(float delta) {

				gradientFirstColor.setSelected();
				gradientFirstColor.onClickAction();
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), Actions.moveTo(Gdx.graphics.getWidth() * 0.5f, nextPalettePoint.y, 1), new Action() {
			@Override
			public boolean act(float delta) {

				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(0.4f), new Action() {
			@Override
			public boolean act(float delta) {
				pencilPalette.onChangeColor(c1st.r, c1st.g, c1st.b);
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), Actions.moveTo(gradientSecondPoint.x, gradientSecondPoint.y, 1), new Action() {
			@Override
			public boolean act(float delta) {

				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), new Action() {
			@Override
			public boolean act(float delta) {

				gradientSecondColor.setSelected();
				gradientSecondColor.onClickAction();
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), Actions.moveTo(Gdx.graphics.getWidth() * 0.5f, nextPalettePoint.y, 1), new Action() {
			@Override
			public boolean act(float delta) {

				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(0.4f), new Action() {
			@Override
			public boolean act(float delta) {
				pencilPalette.onChangeColor(c2nd.r, c2nd.g, c2nd.b);
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, Actions.moveTo(point.x, point.y, 1), new Action() {
			@Override
			public boolean act(float delta) {

				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(0.4f), new Action() {
			@Override
			public boolean act(float delta) {
				// Second tap on the gradient button, made after both colors are set and before the
				// hand returns to draw.
				gradientButton.onClick();
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, Actions.moveTo(longPressPoint.x, longPressPoint.y, 0.8f), new Action() {
			@Override
			public boolean act(float delta) {
				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				image.getTool().draw(longPressXVal, longPressYVal);
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, new Action() {
			@Override
			public boolean act(float delta) {
				pointToPatternBucket();
				return true;
			}
		}));
	}

	/**
	 * Restores the fixed color and goes to the pattern bucket button. It taps the button, resets
	 * its opacity, and taps again 1.5 s later. It then fills at the long-press point and chains to
	 * undo().
	 */
	private void pointToPatternBucket() {

		Vector2 point = new Vector2(patternBucketButton.getWidth() * 0.5f, patternBucketButton.getHeight() * 0.5f);
		patternBucketButton.localToStageCoordinates(point);

		Vector2 point2 = new Vector2(image.getWidth() * 0.5f, image.getHeight() * 0.7f);
		image.localToStageCoordinates(point2);

		Vector2 point3 = new Vector2(nextPaletteButton.getWidth() * 0.5f, nextPaletteButton.getHeight() * 0.5f);
		nextPaletteButton.localToStageCoordinates(point3);

		addAction(Actions.sequence(Actions.moveTo(Gdx.graphics.getWidth() * 0.5f, point3.y, 1), new Action() {
			@Override
			public boolean act(float delta) {
				Color c = new Color(0xed0a3fff);
				pencilPalette.onChangeColor(c.r, c.g, c.b);
				return true;
			}
		}, Actions.moveTo(point.x, point.y, 2), new Action() {
			@Override
			public boolean act(float delta) {
				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				patternBucketButton.onClick();
				// Paired with onClick, matching the gradient step.
				patternBucketButton.removeHideListener();
				patternBucketButton.resetOpacity();
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, Actions.delay(1), new Action() {
			@Override
			public boolean act(float delta) {
				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				patternBucketButton.onClick();
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), Actions.moveTo(longPressPoint.x, longPressPoint.y, 1), new Action() {
			@Override
			public boolean act(float delta) {

				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(0.5f), new Action() {
			@Override
			public boolean act(float delta) {
				image.getTool().draw(longPressXVal, longPressYVal);
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, new Action() {
			@Override
			public boolean act(float delta) {

				undo();
				return true;
			}
		}));
	}

	/**
	 * Taps undo once after a 1 s pause. One second later it moves on to the done button.
	 */
	private void undo() {
		Vector2 point = new Vector2(undoButton.getWidth() * 0.5f, undoButton.getHeight() * 0.5f);
		undoButton.localToStageCoordinates(point);
		addAction(Actions.sequence(Actions.moveTo(point.x, point.y, 2), new Action() {
			@Override
			public boolean act(float delta) {
				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(1), new Action() {
			@Override
			public boolean act(float delta) {
				undoButton.onClick();
				addActor(untouchedHandImage);
				pointingHandImage.remove();
				return true;
			}
		}, Actions.delay(1), new Action() {
			@Override
			public boolean act(float delta) {

				pointToDoneButton();
				return true;
			}
		}));
	}

	/**
	 * Only points at the done button and does not click it. After 3 s the tutorial ends.
	 */
	private void pointToDoneButton() {
		Vector2 point = new Vector2(doneButton.getWidth() * 0.5f, doneButton.getHeight() * 0.5f);
		doneButton.localToStageCoordinates(point);
		addAction(Actions.sequence(Actions.moveTo(point.x, point.y, 2), new Action() {
			@Override
			public boolean act(float delta) {
				addActor(pointingHandImage);
				untouchedHandImage.remove();
				return true;
			}
		}, Actions.delay(3), new Action() {
			@Override
			public boolean act(float delta) {
				end();
				return true;
			}
		}));
	}

	/**
	 * Mirrors the setup in start(): the same brush double click, gradient first-color selection
	 * and zoom call. It then restores the saved color, detaches the helper and overlay, and
	 * reports the help as played.
	 */
	private void end() {
		brushButton.onClick();
		brushButton.onClick();
		gradientButton.getFirstColorButton().onClickAction();
		pencilPalette.onChangeColor(originalColor.r, originalColor.g, originalColor.b);
		image.doZoom(0, 0, 1000);
		removeHelp();
		ColorjuSymmetric.getDataAccess().onHelpPlayed();
	}

	/**
	 * Public so callers can dismiss the tutorial; it detaches the group and overlay but leaves
	 * queued actions in place, which start() clears on the next run.
	 */
	public void removeHelp() {
		this.remove();
		overlayImage.remove();
	}

	@Override
	public void act(float delta) {
		// clamp long frames so the tutorial animation stays smooth
		if (delta > 0.017f)
			delta = 0.016f;
		// Any frame longer than 0.017 s is advanced by only 0.016 s; e.g. a 0.05 s frame moves the
		// script 0.016 s, while a normal 60 fps frame (about 0.0167 s) passes unchanged.
		super.act(delta);
	}

	@Override
	public void dispose() {
		// Only the label is disposed here. The textures came from the shared asset manager and are
		// not released by this class.
		longPressLabel.dispose();
	}
}
