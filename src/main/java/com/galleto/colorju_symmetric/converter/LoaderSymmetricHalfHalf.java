/*
 * Draws a cubic Bezier stroke onto a Pixmap and stamps each sample at eight positions. These are
 * the point itself, its reflection across y = center, and three x images, each also reflected
 * across y. curve samples the curve with forward differencing. drawSymmetricCircle adds the y
 * reflection of the original and hands each x image to drawSymmetricHHCircle, which stamps that
 * image and its y reflection. Both axes use the fixed center, and the x images also use p75.
 */
package com.galleto.colorju_symmetric.converter;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * For a sample at (100, 200), stamps land at x = 100, 924, 1436 and -412, each at y = 200 and at y
 * = 824.
 */
public class LoaderSymmetricHalfHalf extends Loader {

    /**
     * Used for both axes: x' = 1024 - x and y' = 1024 - y.
     */
    private final int center = 512;
    /**
     * Only the x images use this value: 2 * p75 - x reflects across x = 768.
     */
    private final int p75 = 768;

    @Override
    public void curve(final Pixmap image, float x1, float y1, float cx1, float cy1, float cx2, float cy2, float x2, float y2,
                      final float segmentLength, final int brushRadius) {
        // Number of samples: half of (chord + control polygon length), divided by segmentLength.
        final Vector2 tmpVertex = new Vector2();
        // At least 1 sample, so step stays finite; the count grows with the curve's rough length
        // and shrinks as segmentLength grows.
        int numSamples = Math.max(1, (int)((tmpVertex.set(x1, y1).dst(x2, y2) + (tmpVertex.set(x1, y1).dst(cx1, cy1) +
                tmpVertex.set(cx1, cy1).dst(cx2, cy2) + tmpVertex.set(cx2, cy2).dst(x2, y2))) * 0.5f / segmentLength));
        // The parameter increment per sample; the Math.max above keeps the divisor at least 1.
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
        // Here, and after each step and at the endpoint, the caller stamps only the original
        // point; all seven other copies come from this call.
        drawSymmetricCircle(image, x1, y1, brushRadius);

        // The step count is fixed beforehand, so the walk ends at t close to 1 rather than being
        // checked against x2, y2.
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
        // Stamps the exact endpoint and its seven copies to cover drift from the accumulated float
        // differences.
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(x2), MathUtils.round(y2));
        } else {
            image.fillCircle(MathUtils.round(x2), MathUtils.round(y2), brushRadius);
        }
        drawSymmetricCircle(image, x2, y2, brushRadius);
    }

    private void drawSymmetricCircle(Pixmap image, float x1, float y1, int brushRadius) {
        // mirrored across y = center
        float mirrorY = -y1 + 2 * center;
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(x1), MathUtils.round(mirrorY));
        } else {
            image.fillCircle(MathUtils.round(x1), MathUtils.round(mirrorY), brushRadius);
        }

        // The three x images below reuse this negation; the last one is equivalent to x1 - 512.
        float negX = -x1;
        // mirrored across x = center
        drawSymmetricHHCircle(image, negX + 2 * center, y1, brushRadius);

        // mirrored and shifted by center
        float shiftedX = negX + 2 * p75;
        drawSymmetricHHCircle(image, shiftedX, y1, brushRadius);

        // shifted copy mirrored across x = center
        drawSymmetricHHCircle(image, -shiftedX + 2 * center, y1, brushRadius);
    }

    /**
     * Stamps the given point and its reflection across y = center with the same brush; for (924,
     * 200) that is (924, 200) and (924, 824).
     */
    private void drawSymmetricHHCircle(Pixmap image, float x1, float y1, int brushRadius) {
        // given point
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(x1), MathUtils.round(y1));
        } else {
            image.fillCircle(MathUtils.round(x1), MathUtils.round(y1), brushRadius);
        }

        // mirrored across y = center
        float mirrorY = -y1 + 2 * center;
        if (brushRadius == 0) {
            image.drawPixel(MathUtils.round(x1), MathUtils.round(mirrorY));
        } else {
            image.fillCircle(MathUtils.round(x1), MathUtils.round(mirrorY), brushRadius);
        }
    }

}
