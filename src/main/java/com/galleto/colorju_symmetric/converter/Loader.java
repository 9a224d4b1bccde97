/*
 * Rasterizes line art written as SVG-style path data into a pixmap, then derives a boolean line
 * mask from the drawn pixels. load gets the text (passed in, or loaded synchronously through the
 * asset manager), where each line is "width:pathdata", and hands each path to drawD. drawD
 * tokenizes the path, walks its commands and sends every segment through curve, which steps a
 * cubic Bézier and stamps a pixel or filled circle in lineColor at each sample. blur is called
 * afterwards on the drawn pixmap: it records every pixel exactly equal to lineColor in a
 * row-flipped mask, closes one-pixel gaps and paints a translucent halo. The mask, pixel buffer
 * and size fields are per-call state that blur sets and onFillUnfillablePixel reads.
 */
package com.galleto.colorju_symmetric.converter;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Text;
import com.galleto.colorju_symmetric.other.TextLoader;
import com.galleto.colorju_symmetric.screens.EditingScreen;
import com.galleto.colorju_symmetric.screens.Screens;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Loader {
		
	/**
	 * Target spacing in pixels between samples. For a straight line, curve's length estimate is
	 * twice the real length, and its 0.5 factor cancels that, so a line gets one sample every 0.25
	 * px.
	 */
	private final float CURVE_SEGMENT_LENGTH = 0.25f;

	/**
	 * Written into free pixels next to lines with putInt, so it replaces the pixel value instead
	 * of blending over it.
	 */
	private final Color blurColor = new Color(0, 0, 0, 0.3f);
	private final int lineColorRGBA8888;
	/**
	 * blur treats a pixel as line only if its packed value equals this color exactly, so all
	 * drawing must use it; load sets it on the pixmap.
	 */
	public static final Color lineColor = Color.BLACK;
	/**
	 * Row-flipped mask: pixmap row y maps to mask row lineMapHeight - y - 1, so mask row 0 is the
	 * bottom row of the pixmap.
	 */
	private boolean[] lineMap;
	private int lineMapHeight;
	private int width;
	/**
	 * Pixmap buffer; the pixel at (x, y) is the 4 bytes at offset (y * width + x) * 4.
	 */
	private ByteBuffer pixels;

	private final EditingScreen editingScreen;

	{
		lineColorRGBA8888 = Color.rgba8888(lineColor);
	}

	/**
	 * editingScreen stays null when no screens exist; blur then works only with insertion index
	 * -1.
	 */
	public Loader() {
		final Screens screens = ColorjuSymmetric.getScreens();
		editingScreen = (screens == null) ? null : screens.editingScreen;
	}

	public Pixmap load(String path, String text, int pixmapWidth, int pixmapHeight) {
		long time = System.nanoTime();

		Pixmap pixmap = new Pixmap(pixmapWidth, pixmapHeight, Pixmap.Format.RGBA8888);

		pixmap.setColor(lineColor);

		// A null text means the file at path is read instead; finishLoadingAsset blocks until that
		// asset is loaded.
		if (text == null) {
			MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
			
			myAssetManager.load(new AssetDescriptor<Text>(path, Text.class, new TextLoader.TextParameter()));

			myAssetManager.finishLoadingAsset(path);
			
			text = myAssetManager.get(path, Text.class).getString();
			
			// An empty file yields the freshly created, undrawn pixmap.
			if (text.equals("")) {
				new Exception("[ERROR] empty file:" + path).printStackTrace();
				return pixmap;
			}
		}

		String[] lines = text.split("\n");

		for (int i = 0; i < lines.length; i++) {
			// Every line must contain a ':' with a number before it, otherwise widthAndPath[1] or the
			// float parse throws.
			String[] widthAndPath = lines[i].split(":");
		
			// The stroke width is halved and truncated into a stamp radius: width 3 gives 1, and
			// width 1 gives 0, which means single pixels.
			drawD(pixmap, widthAndPath[1], (int) (0.5f * Float.valueOf(widthAndPath[0])));
		}
		
		System.err.println("load time::" + (System.nanoTime() - time) / 1000000000f);
		
		return pixmap;
	}

	private void drawD(Pixmap pixmap, String d, int thickness) {
		// Each match is one command letter or one signed decimal with an optional exponent, so
		// "10-5" yields "10" and "-5", and commas, spaces or a trailing '\r' are skipped.
		Pattern p = Pattern.compile("([MmLlHhVvAaQqTtCcSsZzF])|([-+]?((\\d*\\.\\d+)|(\\d+))([eE][-+]?\\d+)?)");
		Matcher m = p.matcher(d);
		LinkedList<String> path = new LinkedList<String>();
		while (m.find()) {
			path.addLast(m.group());
		}
		// A number with no letter before it repeats the previous command, as in SVG; the token is
		// pushed back at the else branch and read again as an argument.
		char cmd = 'Z';
		char lastCmd = 'Z';
		float curX = 0;
		float curY = 0;
		float lastInitX = 0;
		float lastInitY = 0;
		float x1;
		float y1;
		float x2;
		float y2;
		float x3;
		float y3;

		while (path.size() != 0) {
			String token = path.removeFirst();

			char c = token.charAt(0);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				cmd = c;
			} else {
				path.addFirst(token);
				cmd = lastCmd;
			}

			switch (cmd) {
			case 'M':
				curX = nextFloat(path);
				curY = nextFloat(path);
				// As in SVG, coordinates after a moveto are lines: "M 0 0 10 0" moves to (0,0),
				// then draws to (10,0).
				cmd = 'L';
				// The subpath start is kept for Z and z.
				lastInitX = curX;
				lastInitY = curY;
				break;
			case 'm':
				curX += nextFloat(path);
				curY += nextFloat(path);
				cmd = 'l';
				lastInitX = curX;
				lastInitY = curY;
				break;
			case 'H':
				x1 = nextFloat(path);
				line(pixmap, curX, curY, x1, curY, thickness);
				curX = x1;
				break;
			case 'h':
				x1 = nextFloat(path) + curX;
				line(pixmap, curX, curY, x1, curY, thickness);
				curX = x1;
				break;
			case 'V':
				y1 = nextFloat(path);
				line(pixmap, curX, curY, curX, y1, thickness);
				curY = y1;
				break;
			case 'v':
				y1 = nextFloat(path) + curY;
				line(pixmap, curX, curY, curX, y1, thickness);
				curY = y1;
				break;
			case 'C':
				x1 = nextFloat(path);
				y1 = nextFloat(path);
				x2 = nextFloat(path);
				y2 = nextFloat(path);
				x3 = nextFloat(path);
				y3 = nextFloat(path);
				curve(pixmap, curX, curY, x1, y1, x2, y2, x3, y3, CURVE_SEGMENT_LENGTH, thickness);
				curX = x3;
				curY = y3;
				break;
			// All three points are relative to the segment's start point, not to one another.
			case 'c':
				x1 = nextFloat(path) + curX;
				y1 = nextFloat(path) + curY;
				x2 = nextFloat(path) + curX;
				y2 = nextFloat(path) + curY;
				x3 = nextFloat(path) + curX;
				y3 = nextFloat(path) + curY;
				curve(pixmap, curX, curY, x1, y1, x2, y2, x3, y3, CURVE_SEGMENT_LENGTH, thickness);
				curX = x3;
				curY = y3;
				break;
			case 'A':
			case 'a':
				// arcs are not drawn: radii, rotation and flags are read and skipped, and the
				// current point moves to the arc's end
				for (int n = 0; n < 5; n++) nextFloat(path);
				x1 = nextFloat(path);
				y1 = nextFloat(path);
				curX = cmd == 'a' ? curX + x1 : x1;
				curY = cmd == 'a' ? curY + y1 : y1;
				break;
			// Smooth and quadratic curves are rejected by throwing, which ends the whole load.
			case 'S':
				throwUnsupportedCommand(cmd);
				break;
			case 's':
				throwUnsupportedCommand(cmd);
				break;
			case 'Q':
				throwUnsupportedCommand(cmd);
				break;
			case 'q':
				throwUnsupportedCommand(cmd);
				break;
			case 'T':
				throwUnsupportedCommand(cmd);
				break;
			case 't':
				throwUnsupportedCommand(cmd);
				break;
			// Closes the subpath back to the last moveto point, or to (0,0) if there was none.
			case 'Z':
			case 'z':
				line(pixmap, curX, curY, lastInitX, lastInitY, thickness);
				curX = lastInitX;
				curY = lastInitY;
				break;
			case 'L':
				x1 = nextFloat(path);
				y1 = nextFloat(path);
				line(pixmap, curX, curY, x1, y1, thickness);
				curX = x1;
				curY = y1;
				break;
			case 'l':
				x1 = nextFloat(path) + curX;
				y1 = nextFloat(path) + curY;
				line(pixmap, curX, curY, x1, y1, thickness);
				curX = x1;
				curY = y1;
				break;
			// Custom command: moves the current point to absolute coordinates and sets a single
			// pixel there.
			case 'F':
				curX = nextFloat(path);
				curY = nextFloat(path);
				fill(pixmap, (int)curX, (int)curY);
				break;
			default:
				throw new RuntimeException("Invalid path element");
			}
			// Stores the rewritten command, so after M the repeated command is L.
			lastCmd = cmd;
			
		}
	}

	private void throwUnsupportedCommand(char command) {
		throw new UnsupportedOperationException(command + " not supported in loader");
	}

	/**
	 * Throws NoSuchElementException when a command runs out of arguments, and
	 * NumberFormatException if the next token is a letter.
	 */
	private float nextFloat(LinkedList<String> path) {
		return Float.parseFloat(path.removeFirst());
	}

	/**
	 * Modifies the pixmap in place and returns the mask. Index -1 allocates a new height² array;
	 * otherwise the editing screen's mask at that index is reused and cleared by copying
	 * blankLineMap over it, so the screen must exist and blankLineMap must be at least as long.
	 */
	public final boolean[] blur(Pixmap pixmap, int lineMapInsertionIndex) {
		long time = System.nanoTime();
		
		lineMapHeight = pixmap.getHeight();
		if (lineMapInsertionIndex == -1) {
			lineMap = new boolean[lineMapHeight * lineMapHeight];
		} else {
			lineMap = editingScreen.lineMaps.get(lineMapInsertionIndex);
			boolean[] blankLineMap = editingScreen.blankLineMap;
			System.arraycopy(blankLineMap, 0, lineMap, 0, lineMap.length);
		}
		
		int blurColorRGBA8888 = Color.rgba8888(this.blurColor);

		pixels = pixmap.getPixels();
		width = pixmap.getWidth();

			// The first pass marks every line pixel before any neighbour is tested, so the gap
			// tests see the whole drawing. Both loops run to width while the mask is indexed by
			// height, so the pixmap must be square.
			for (int y = 0; y < width; y++) {
				for (int x = 0; x < width; x++) {
					if (pixels.getInt((y * width + x) * 4) == lineColorRGBA8888) {
						lineMap[(lineMapHeight - y - 1) * lineMapHeight + x] = true;						
					}
				}
			}

			// For each line pixel, a free 4-neighbour is a one-pixel gap if the pixel one step
			// further is line or off the image; a gap becomes line, and any other neighbour
			// becomes halo. Example: line at x=4 and x=6 with x=5 free, so x=5 turns into line.
			// Gap pixels filled ahead of the scan are later visited as line pixels, because the
			// test reads lineMap when it reaches them.
			for (int y = 0; y < width; y++) {
				for (int x = 0; x < width; x++) {
					if (lineMap[(lineMapHeight - y - 1) * lineMapHeight + x]) {
						if (y - 1 >= 0) {//up
							if (!lineMap[(lineMapHeight - (y - 1) - 1) * lineMapHeight + x]) {//is above pixel free
								// On row 1, the neighbour on row 0 has nothing above it, so it
								// counts as a gap and is filled.
								if (y - 2 < 0 || (y - 2 >= 0 && lineMap[(lineMapHeight - (y - 2) - 1) * lineMapHeight + x])) {//is upside-above pixel occupied
									onFillUnfillablePixel(y - 1, x);
								} else {
									pixels.putInt(((width * (y - 1) + x) * 4), blurColorRGBA8888);								
								}
							}
						}
	
						if (y + 1 < width) {//down
							if (!lineMap[(lineMapHeight - (y + 1) - 1) * lineMapHeight + x]) {//is below pixel free
								if (y + 2 >= width || (y + 2 < width && lineMap[(lineMapHeight - (y + 2) - 1) * lineMapHeight + x])) {//is beneath pixel occupied
									onFillUnfillablePixel(y + 1, x);
								} else {
									pixels.putInt(((width * (y + 1) + x) * 4), blurColorRGBA8888);
								}
							}
						}
	
						if (x - 1 >= 0) {//left
							if (!lineMap[(lineMapHeight - y - 1) * lineMapHeight + (x - 1)]) {//is left pixel free
								if (x - 2 < 0 || (x - 2 >= 0 && lineMap[(lineMapHeight - y - 1) * lineMapHeight + (x - 2)])) {//is left-left pixel occupied
									onFillUnfillablePixel(y, x - 1);
								} else {
									pixels.putInt(((width * y + (x - 1)) * 4), blurColorRGBA8888);
								}
							}
						}
	
						if (x + 1 < width) {//right
							if (!lineMap[(lineMapHeight - y - 1) * lineMapHeight + (x + 1)]) {//is right pixel free
								if (x + 2 >= width || (x + 2 < width && lineMap[(lineMapHeight - y - 1) * lineMapHeight + (x + 2)])) {//is twice right pixel occupied
									onFillUnfillablePixel(y, x + 1);
								} else {
									pixels.putInt(((width * y + (x + 1)) * 4), blurColorRGBA8888);
								}
							}
						}
	
						// Diagonal neighbours always get the halo and are never gap-filled.
						if (y - 1 >= 0 && x - 1 >= 0) {//up-left
							if (!lineMap[(lineMapHeight - (y - 1) - 1) * lineMapHeight + (x - 1)]) {//is up-left free
								pixels.putInt(((width * (y - 1) + (x - 1)) * 4), blurColorRGBA8888);
							}
						}
	
						if (y - 1 >= 0 && x + 1 < width) {//up-right
							if (!lineMap[(lineMapHeight - (y - 1) - 1) * lineMapHeight + (x + 1)]) {//is up-right free
								pixels.putInt(((width * (y - 1) + (x + 1)) * 4), blurColorRGBA8888);
							}
						}
	
						if (y + 1 < width && x - 1 >= 0) {//down-left
							if (!lineMap[(lineMapHeight - (y + 1) - 1) * lineMapHeight + (x - 1)]) {//is down-left free
								pixels.putInt(((width * (y + 1) + (x - 1)) * 4), blurColorRGBA8888);
							}
						}
	
						if (y + 1 < width && x + 1 < width) {//down-right
							if (!lineMap[(lineMapHeight - (y + 1) - 1) * lineMapHeight + x + 1]) {//is down-right free
								pixels.putInt(((width * (y + 1) + (x + 1)) * 4), blurColorRGBA8888);
							}
						}
	
					}
				}
			}
			System.err.println("blur and lineMap time ::" + (System.nanoTime() - time) / 1000000000f);
		return lineMap;
	}
	
	/**
	 * Marks the pixel as line in both the mask and the buffer, then repeats the gap test from it,
	 * so closing one gap can close the next. Each call targets only a free pixel and marks it
	 * before recursing, so no pixel is filled twice. It relies on the fields set by blur.
	 */
	public void onFillUnfillablePixel(int y, int x) {
		lineMap[(lineMapHeight - y - 1) * lineMapHeight + x] = true;
		pixels.putInt(((width * y + x) * 4), lineColorRGBA8888);
		if (y - 1 >= 0) {//up
			if (!lineMap[(lineMapHeight - (y - 1) - 1) * lineMapHeight + x]) {//is above pixel free
				if (y - 2 < 0 || (y - 2 >= 0 && lineMap[(lineMapHeight - (y - 2) - 1) * lineMapHeight + x])) {//is upside-above pixel occupied
					onFillUnfillablePixel(y - 1, x);
				}
			}
		}

		if (y + 1 < width) {//down
			if (!lineMap[(lineMapHeight - (y + 1) - 1) * lineMapHeight + x]) {//is below pixel free
				if (y + 2 >= width || (y + 2 < width && lineMap[(lineMapHeight - (y + 2) - 1) * lineMapHeight + x])) {//is beneath pixel occupied
					onFillUnfillablePixel(y + 1, x);
				}
			}
		}

		if (x - 1 >= 0) {//left
			if (!lineMap[(lineMapHeight - y - 1) * lineMapHeight + (x - 1)]) {//is left pixel free
				if (x - 2 < 0 || (x - 2 >= 0 && lineMap[(lineMapHeight - y - 1) * lineMapHeight + (x - 2)])) {//is left-left pixel occupied
					onFillUnfillablePixel(y, x - 1);
				}
			}
		}

		if (x + 1 < width) {//right
			if (!lineMap[(lineMapHeight - y - 1) * lineMapHeight + (x + 1)]) {//is right pixel free
				if (x + 2 >= width || (x + 2 < width && lineMap[(lineMapHeight - y - 1) * lineMapHeight + (x + 2)])) {//is twice right pixel occupied
					onFillUnfillablePixel(y, x + 1);
				}
			}
		}

	}

	/**
	 * Samples a cubic Bézier by forward differencing and stamps the start, one point per step, and
	 * then the exact end point.
	 */
	public void curve(Pixmap pixmap, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float segmentLength, int thickness) {
		Vector2 tmpVector = new Vector2();

		// Calculate length
		float len = tmpVector.set(x0, y0).dst(x3, y3)
				+ (tmpVector.set(x0, y0).dst(x1, y1)
				+ tmpVector.set(x1, y1).dst(x2, y2)
				+ tmpVector.set(x2, y2).dst(x3, y3));
		
		// Length estimate = chord + control-polygon length. A line from (0,0) to (10,0) gives 10 +
		// (0 + 10 + 0) = 20, so (int)(0.5 * 20 / 0.25) = 40 steps of 0.025 in t.
		int numSegments = Math.max(1, (int)(0.5f * len / segmentLength)); // Not less than 1

	    final float stepSize = 1f / numSegments;

	    final float tSquared = stepSize * stepSize;
	    final float tCubed = tSquared * stepSize;

	    float step3 = 3f * stepSize;
	    float tSquared3 = 3f * tSquared;
	    float tSquared6 = 6f * tSquared;
	    float tCubed6 = 6f * tCubed;

	    // The curve is x0 + 3t(x1-x0) + 3t²·quadX + t³·cubicX. gx below is its change over the
	    // first step of size stepSize.
	    float quadX = x0 - (2f * x1) + x2;
	    float quadY = y0 - (2f * y1) + y2;

	    float cubicX = (3f * (x1 - x2)) - x0 + x3;
	    float cubicY = (3f * (y1 - y2)) - y0 + y3;

	    // gx, gx2 and gx3 are the first, second and third forward differences, so each step needs
	    // only three additions per axis.
	    float gx = (step3 * (x1 - x0)) + (tSquared3 * quadX) + (tCubed * cubicX);
	    float gy = (step3 * (y1 - y0)) + (tSquared3 * quadY) + (tCubed * cubicY);

	    float gx2 = (tSquared6 * quadX) + (tCubed6 * cubicX);
	    float gy2 = (tSquared6 * quadY) + (tCubed6 * cubicY);

	    float gx3 = tCubed6 * cubicX;
	    float gy3 = tCubed6 * cubicY;

	    float fx = x0;
	    float fy = y0;

	    // Thickness 0 stamps one pixel; otherwise it stamps a filled circle whose radius is
	    // thickness.
	    if (thickness == 0) {
	    	pixmap.drawPixel(MathUtils.round(fx), MathUtils.round(fy));
	    } else {
	    	pixmap.fillCircle(MathUtils.round(fx), MathUtils.round(fy), thickness);
	    }

	    while (numSegments > 0) {
	        fx += gx;
	        fy += gy;
	        gx += gx2;
	        gy += gy2;
	        gx2 += gx3;
	        gy2 += gy3;
	        if (thickness == 0) {
	        	pixmap.drawPixel(MathUtils.round(fx), MathUtils.round(fy));
	        } else {
	        	pixmap.fillCircle(MathUtils.round(fx), MathUtils.round(fy), thickness);
	        }
	        numSegments--;
	    }
	    
	    // Stamping the exact end point covers float drift in the accumulated fx and fy.
	    if (thickness == 0) {//for last drawPixel
	    	pixmap.drawPixel(MathUtils.round(x3), MathUtils.round(y3));
	    } else {
	    	pixmap.fillCircle(MathUtils.round(x3), MathUtils.round(y3), thickness);
	    }
	}

	/**
	 * A straight line drawn as a cubic with its control points on the endpoints. Because it goes
	 * through the overridable curve, a subclass's curve also draws every line.
	 */
	private void line(Pixmap pixmap, float x0, float y0, float x1, float y1, int thickness) {
		curve(pixmap, x0, y0, x0, y0, x1, y1, x1, y1, CURVE_SEGMENT_LENGTH, thickness);
	}
	
	/**
	 * Sets the single pixel in the pixmap's current color.
	 */
	private final void fill(Pixmap pixmap, int x, int y) {
		pixmap.drawPixel(x, y);
	}
	
}
