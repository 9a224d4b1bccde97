/*
 * Gradient fill built on BucketSuper's flood fill. colorBytes only sets alpha and widens a
 * bounding box around every touched pixel. doAfterFilling then stretches the 1024-wide gradient
 * image given to setGradient over that box and copies its red, green and blue bytes in. setColor
 * also asks the gradient editor to reapply its gradient, while setColorOnGetPickedTools skips
 * that.
 */
package com.galleto.colorju_symmetric.brushes;

import com.badlogic.gdx.graphics.Color;
import com.galleto.colorju_symmetric.buttons.GradientEditor;

public class GradientTool extends BucketSuper {
    protected final int fillingImageWidth = 1024;
    protected GradientEditor gradientEditor;
    protected int minX;
    protected int minY;
    protected int maxX;
    protected int maxY;

    private byte[] fillingBytes;

    GradientTool() {
    }

    public void setGradientEditor(GradientEditor gradientEditor) {
        this.gradientEditor = gradientEditor;
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        gradientEditor.applyGradient(true);
    }

    @Override
    public void setColorOnGetPickedTools(Color color) {
        super.setColor(color);
    }

    void setGradient(byte[] gradient) {
        this.fillingBytes = gradient;
    }

    @Override
    public void draw(float x, float y) {
        if (!pouring) {
            // The box starts inverted, with minimums at twice the width and maximums at 0, so the
            // first coloured pixel sets all four bounds.
            minX = minY = width * 2;
            maxX = maxY = 0;
        }
        super.draw(x, y);
    }

    // stretches the gradient image over the bounding box of the filled area
    @Override
    protected void doAfterFilling() {
        // Maps minX to column 0 and maxX to column 1023 (likewise for y). Example: minX 100 and
        // maxX 611 give ratioX 2.0, so x = 100 maps to 0 and x = 611 to 1022.
        float ratioX = (float) (fillingImageWidth - 1) / (maxX - minX);
        float ratioXC = -(float) ((fillingImageWidth - 1) * minX) / (maxX - minX);
        float ratioY = (float) (fillingImageWidth - 1) / (maxY - minY);
        float ratioYC = -(float) ((fillingImageWidth - 1) * minY) / (maxY - minY);

        int targetI, selectedI;
        for (int y = minY; y <= maxY; y++)
            for (int x = minX; x <= maxX; x++) {
                targetI = (y * width + x) * 4;
                selectedI = (((int) (y * ratioY + ratioYC) * fillingImageWidth) + (int) (x * ratioX + ratioXC)) * 4;
                bytes[targetI] = fillingBytes[selectedI];
                // Only red, green and blue are copied; alpha keeps what colorBytes wrote, which is
                // 0 for pixels in the box that were not filled.
                bytes[++targetI] = fillingBytes[++selectedI];
                bytes[++targetI] = fillingBytes[++selectedI];
            }
    }

    @Override
    protected void colorBytes(int nextIndex) {
        bytes[nextIndex + 3] = aByte;
        // Recovers the pixel coordinates from the byte offset to grow the bounding box.
        int i = nextIndex / 4;
        int x = i % width;
        int y = i / width;
        if (x < minX) minX = x;
        if (x > maxX) maxX = x;
        if (y < minY) minY = y;
        if (y > maxY) maxY = y;
    }

}
