/*
 * Draws a cubic Bezier stroke onto a Pixmap and repeats every stamp at three more x positions.
 * curve samples the curve with forward differencing and stamps each point as a pixel or a filled
 * circle. drawSymmetricCircle then derives the extra copies from the two fixed axes, center and
 * p75. All four copies share the sampled y.
 */
package com.galleto.colorju_symmetric.converter;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * For a source point at x = 100, each sample ends up stamped at x = 100, 924, 1436 and -412.
 */
public class LoaderSymmetricHalf extends Loader {

    private final int center = 512;
    /**
     * Second reflection axis: shiftedX = 2 * p75 - x, so x = 100 goes to 1436.
     */
    private final int p75 = 768;

    @Override
    public void curve(final Pixmap image, float x1, float y1, float cx1, float cy1, float cx2, float cy2, float x2, float y2,
                      final float segmentLength, final int brushRadius) {
        // Number of samples: half of (chord + control polygon length), divided by segmentLength.
        final Vector2 tmpVertex = new Vector2();
        // Clamped to at least 1 so step stays finite even when all four points coincide, which
        // gives a length of 0.
        int numSamples = Math.max(1, (int)((tmpVertex.set(x1, y1).dst(x2, y2) + (tmpVertex.set(x1, y1).dst(cx1, cy1) +
                tmpVertex.set(cx1, cy1).dst(cx2, cy2) + tmpVertex.set(cx2, cy2).dst(x2, y2))) * 0.5f / segmentLength));
        // Reciprocal of the sample count, which is why numSamples must not be 0.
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
        float dx = (cx1 - x1) * step3 + quadX * tSquared3 + cubicX * tCubed;
        float dy = (cy1 - y1) * step3 + tSquared3 * quadY + tCubed * cubicY;
        final float dddx = cubicX * tCubed6;
        float ddx = quadX * tSquared6 + dddx;
        final float dddy = cubicY * tCubed6;
        float ddy = quadY * tSquared6 + dddy;

        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(x1), MathUtils.round(y1));
        } else {
            image.fillCircle(MathUtils.round(x1), MathUtils.round(y1), brushRadius);
        }
        drawSymmetricCircle(image, x1, y1, brushRadius);

        // Advance position, then first differences, then second; each copy is stamped after the
        // position moves, so every sample gets the full set of reflections.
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
        // The exact endpoint is stamped because the accumulated differences may stop just short of
        // x2, y2.
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(x2), MathUtils.round(y2));
        } else {
            image.fillCircle(MathUtils.round(x2), MathUtils.round(y2), brushRadius);
        }
        drawSymmetricCircle(image, x2, y2, brushRadius);
    }

    private void drawSymmetricCircle(Pixmap image, float x1, float y1, int brushRadius) {
        // Negated once and reused by both reflection formulas below.
        float negX = -x1;

        // mirrored across x = center
        float mirrorX = negX + 2 * center;
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(mirrorX), MathUtils.round(y1));
        } else {
            image.fillCircle(MathUtils.round(mirrorX), MathUtils.round(y1), brushRadius);
        }

        // mirrored and shifted by center
        float shiftedX = negX + 2 * p75;
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(shiftedX), MathUtils.round(y1));
        } else {
            image.fillCircle(MathUtils.round(shiftedX), MathUtils.round(y1), brushRadius);
        }

        // shifted copy mirrored across x = center
        float shiftedMirrorX = -shiftedX + 2 * center;
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(shiftedMirrorX), MathUtils.round(y1));
        } else {
            image.fillCircle(MathUtils.round(shiftedMirrorX), MathUtils.round(y1), brushRadius);
        }
    }
}
