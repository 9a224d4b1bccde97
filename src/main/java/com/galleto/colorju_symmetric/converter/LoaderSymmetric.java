/*
 * Draws a cubic Bezier stroke onto a Pixmap and adds one mirror copy of every stamp. curve picks a
 * sample count from the curve's rough length and walks the curve with forward differencing. At
 * each position it stamps either a single pixel or a filled circle, then has drawSymmetricCircle
 * stamp the reflected position. The only shared state is the fixed center, which every reflection
 * uses.
 */
package com.galleto.colorju_symmetric.converter;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

// Mirrors every stroke across the vertical line x = center
public class LoaderSymmetric extends Loader {

    /**
     * Reflection axis used as x' = 2 * center - x: a point at x = 100 lands at 924, and a point on
     * x = 512 maps onto itself and is stamped twice in the same spot.
     */
    private final int center = 512;

    @Override
    public void curve(final Pixmap image, float x1, float y1, float cx1, float cy1, float cx2, float cy2, float x2, float y2,
                      final float segmentLength, final int brushRadius) {
        // Number of samples: half of (chord + control polygon length), divided by segmentLength.
        final Vector2 tmpVertex = new Vector2();
        // Clamped to at least 1 so step stays finite. Example: (0,0) to (100,0) with both controls
        // on that line gives (100 + 100) * 0.5 / 2 = 50 samples for segmentLength 2.
        int numSamples = Math.max(1, (int)((tmpVertex.set(x1, y1).dst(x2, y2) + (tmpVertex.set(x1, y1).dst(cx1, cy1) +
                tmpVertex.set(cx1, cy1).dst(cx2, cy2) + tmpVertex.set(cx2, cy2).dst(x2, y2))) * 0.5f / segmentLength));
        // Parameter increment per sample, so t moves from 0 to 1 over numSamples steps; with 50
        // samples each step is 0.02.
        float step = 1f / numSamples;

        // Forward differencing of the cubic Bezier curve
        final float tSquared = step * step;
        final float tCubed = tSquared * step;
        final float step3 = step * 3f;
        final float tSquared3 = tSquared * 3f;
        final float tSquared6 = tSquared * 6f;
        final float tCubed6 = 6f * tCubed;
        final float quadX = x1 - cx1 * 2f + cx2;
        final float quadY = y1 - 2f * cy1 + cy2;
        final float cubicX = (cx1 - cx2) * 3f - x1 + x2;
        final float cubicY = (cy1 - cy2) * 3f - y1 + y2;
        // dx is the first forward difference B(step) - B(0), written out by powers of step from
        // the cubic's coefficients (3(P1-P0), 3(P0-2P1+P2), -P0+3P1-3P2+P3); ddx and ddy are the
        // second differences, and dddx and dddy, the third differences, stay constant for a cubic.
        float dx = (cx1 - x1) * step3 + quadX * tSquared3 + cubicX * tCubed;
        float dy = (cy1 - y1) * step3 + tSquared3 * quadY + tCubed * cubicY;
        final float dddx = cubicX * tCubed6;
        float ddx = quadX * tSquared6 + dddx;
        final float dddy = cubicY * tCubed6;
        float ddy = quadY * tSquared6 + dddy;

        // A radius of 0 means a one-pixel brush, and any other radius fills a circle; the start
        // point is stamped before the loop, so t = 0 is always drawn.
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(x1), MathUtils.round(y1));
        } else {
            image.fillCircle(MathUtils.round(x1), MathUtils.round(y1), brushRadius);
        }
        drawSymmetricCircle(image, x1, y1, brushRadius);

        // Position is advanced before the differences are updated; swapping the order would apply
        // the next step's difference and shift every sample. The loop runs exactly numSamples
        // times.
        while (numSamples-- > 0) {
            x1 += dx;
            y1 += dy;
            dx += ddx;
            dy += ddy;
            ddx += dddx;
            ddy += dddy;
            if (brushRadius == 0) {
                image.drawPixel(MathUtils.round(x1), MathUtils.round(y1));
            } else {
                image.fillCircle(MathUtils.round(x1), MathUtils.round(y1), brushRadius);
            }
            drawSymmetricCircle(image, x1, y1, brushRadius);
        }
        // Float error accumulated in the differences can leave x1, y1 slightly off the endpoint,
        // so the true endpoint is stamped explicitly.
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(x2), MathUtils.round(y2));
        } else {
            image.fillCircle(MathUtils.round(x2), MathUtils.round(y2), brushRadius);
        }
        drawSymmetricCircle(image, x2, y2, brushRadius);
    }

    private void drawSymmetricCircle(Pixmap image, float x1, float y1, int brushRadius) {
        // Only x is reflected and y is kept as it is.
        float mirrorX = -x1 + 2 * center;
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(mirrorX), MathUtils.round(y1));
        } else {
            image.fillCircle(MathUtils.round(mirrorX), MathUtils.round(y1), brushRadius);
        }
    }
}
