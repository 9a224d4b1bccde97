/*
 * Draws every curve and line sample with sixteen-fold symmetry around the point (center, center).
 * The curve override keeps Loader's stepping but passes each stamped point to drawMandalaCircle.
 * That method stamps the point's mirror across x = center, then rotates both the original and the
 * mirror by each multiple of 45° from 45° to 315°. Loader's line and drawD reach this override
 * through the virtual curve call, but the F command draws through fill and is not repeated.
 */
package com.galleto.colorju_symmetric.converter;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class LoaderMandala extends Loader {

	/**
	 * Pixel coordinate of both the mirror axis (x) and the rotation pivot (x and y).
	 */
	private final int center = 512;
	
	public LoaderMandala() {
		super();
	}
	
	/**
	 * Same sampling as Loader.curve; only the extra drawMandalaCircle call after each stamp
	 * differs.
	 */
	@Override
	public void curve(Pixmap pixmap, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float segmentLength, int thickness) {
		Vector2 tmpVector = new Vector2();
		
		// Calculate length
		float len = tmpVector.set(x0, y0).dst(x3, y3)
				+ (tmpVector.set(x0, y0).dst(x1, y1)
				+ tmpVector.set(x1, y1).dst(x2, y2)
				+ tmpVector.set(x2, y2).dst(x3, y3));
		
		int numSegments = Math.max(1, (int)(0.5f * len / segmentLength)); // Not less than 1
	
	    final float stepSize = 1f / numSegments;

	    final float tSquared = stepSize * stepSize;
	    final float tCubed = tSquared * stepSize;

	    float step3 = 3f * stepSize;
	    float tSquared3 = 3f * tSquared;
	    float tSquared6 = 6f * tSquared;
	    float tCubed6 = 6f * tCubed;

	    float quadX = x0 - (2f * x1) + x2;
	    float quadY = y0 - (2f * y1) + y2;

	    float cubicX = (3f * (x1 - x2)) - x0 + x3;
	    float cubicY = (3f * (y1 - y2)) - y0 + y3;

	    float gx = (step3 * (x1 - x0)) + (tSquared3 * quadX) + (tCubed * cubicX);
	    float gy = (step3 * (y1 - y0)) + (tSquared3 * quadY) + (tCubed * cubicY);

	    float gx2 = (tSquared6 * quadX) + (tCubed6 * cubicX);
	    float gy2 = (tSquared6 * quadY) + (tCubed6 * cubicY);

	    float gx3 = tCubed6 * cubicX;
	    float gy3 = tCubed6 * cubicY;

	    float fx = x0;
	    float fy = y0;

	    if (thickness == 0) {
	    	pixmap.drawPixel(MathUtils.round(fx), MathUtils.round(fy));
	    } else {
	    	pixmap.fillCircle(MathUtils.round(fx), MathUtils.round(fy), thickness);
	    }
	    drawMandalaCircle(pixmap, fx, fy, thickness);
	    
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
	        drawMandalaCircle(pixmap, fx, fy, thickness);
	        
	        numSegments--;
	    }
	    
	    if (thickness == 0) {//for last drawPixel
	    	pixmap.drawPixel(MathUtils.round(x3), MathUtils.round(y3));
	    } else {
	    	pixmap.fillCircle(MathUtils.round(x3), MathUtils.round(y3), thickness);
	    }
	    drawMandalaCircle(pixmap, x3, y3, thickness);
	}
	
	/**
	 * Adds 15 stamps to the caller's one: the mirror plus 7 rotations each of the original and the
	 * mirror. Example: fx=600 mirrors to 1024 - 600 = 424. The mirror's coordinates are truncated
	 * by an int cast, while rotated points are rounded.
	 */
	private void drawMandalaCircle(Pixmap pixmap, float fx, float fy, int thickness) {
		float mirrorX = -fx + center * 2;
		
	    if (thickness == 0) {
	    	pixmap.drawPixel((int)mirrorX, (int)fy);
	    } else {
	    	pixmap.fillCircle((int)mirrorX, (int)fy, thickness);
	    }

		drawRotatedMandalaCircle(pixmap, fx, fy, thickness, 360f / 8);
		drawRotatedMandalaCircle(pixmap, mirrorX, fy, thickness, 360f / 8);

		drawRotatedMandalaCircle(pixmap, fx, fy, thickness, 360f / 8 * 2);
		drawRotatedMandalaCircle(pixmap, mirrorX, fy, thickness, 360f / 8 * 2);

		drawRotatedMandalaCircle(pixmap, fx, fy, thickness, 360f / 8 * 3);
		drawRotatedMandalaCircle(pixmap, mirrorX, fy, thickness, 360f / 8 * 3);

		drawRotatedMandalaCircle(pixmap, fx, fy, thickness, 360f / 8 * 4);
		drawRotatedMandalaCircle(pixmap, mirrorX, fy, thickness, 360f / 8 * 4);

		drawRotatedMandalaCircle(pixmap, fx, fy, thickness, 360f / 8 * 5);
		drawRotatedMandalaCircle(pixmap, mirrorX, fy, thickness, 360f / 8 * 5);

		drawRotatedMandalaCircle(pixmap, fx, fy, thickness, 360f / 8 * 6);
		drawRotatedMandalaCircle(pixmap, mirrorX, fy, thickness, 360f / 8 * 6);

		drawRotatedMandalaCircle(pixmap, fx, fy, thickness, 360f / 8 * 7);
		drawRotatedMandalaCircle(pixmap, mirrorX, fy, thickness, 360f / 8 * 7);

	}
	
	/**
	 * Rotates the offset from the pivot by degrees and shifts it back. Example: (612,512) gives
	 * offset (100,0), which at 90° becomes (0,100), so the stamp lands at (512,612).
	 */
	private void drawRotatedMandalaCircle(Pixmap pixmap, float fx, float fy, int thickness, float degrees) {
		Vector2 tmpVector = new Vector2(fx - center, fy - center).rotate(degrees);
		tmpVector.add(center, center);
		if (thickness == 0) {
	    	pixmap.drawPixel(MathUtils.round(tmpVector.x), MathUtils.round(tmpVector.y));
	    } else {
	    	pixmap.fillCircle(MathUtils.round(tmpVector.x), MathUtils.round(tmpVector.y), thickness);
	    }
	}
	
}
