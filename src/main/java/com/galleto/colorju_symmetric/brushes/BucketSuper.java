/*
 * Bucket flood fill over a square pixel grid whose side is tempPixmap's width. A tap is converted
 * to a start pixel, and the region bounded by lineMap is filled into an RGBA byte array. That
 * array is copied into tempPixmap, uploaded to textureTemp and drawn into the frame buffer.
 * Subclasses decide what each filled pixel's bytes receive through colorBytes and can post-process
 * the array in doAfterFilling. setTempPixmap has to run before draw. The pouring flag makes
 * tapWorking refuse taps while a fill is running.
 */
package com.galleto.colorju_symmetric.brushes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class BucketSuper extends ToolSuper{

    private int fillIndexesSize = 0;
    /**
     * Explicit stack of pixel indexes still to be filled. It holds at most 500_000 entries, so a
     * fill that pushes more than that fails with an index error.
     */
    private final int[] fillIndexes = new int[500_000];

    private ByteBuffer tempByteBuffer;
    private Buffer tempBuffer;
    private Color color;

    protected final Texture textureTemp;
    /**
     * Four bytes (R, G, B, A) per pixel for up to 1024 × 1024 pixels; bytesBlank stays all zero
     * and is copied over bytes to reset them.
     */
    protected byte[] bytes;
    protected byte[] bytesBlank;
    /**
     * One flag per pixel marking pixels already queued, scanned or lying on a line.
     */
    private boolean[] processedMemorizer;

    protected final TextureRegion textureRegionTemp;

    private long fillStartTime;
    private int widthMinus1;
    private Pixmap tempPixmap;

    protected int width;

    protected byte rByte;
    protected byte gByte;
    protected byte bByte;

    protected final byte aByte = (byte) 0xff;

    protected boolean pouring = false;

    public BucketSuper() {
        // The texture and byte buffers are sized for 1024 × 1024, which caps the usable pixmap
        // width.
        textureTemp = new Texture(1024, 1024, Pixmap.Format.RGBA8888);
        textureRegionTemp = new TextureRegion(textureTemp);
        textureRegionTemp.flip(false, true);

        bytes = new byte[4096 * 1024];
        bytesBlank = new byte[4096 * 1024];
        processedMemorizer = new boolean[1024 * 1024];
    }

    @Override
    public void setData(float brushSize, FrameBuffer frameBuffer, SpriteBatch spriteBatch, boolean[] lineMap) {
        super.setData(brushSize, frameBuffer, spriteBatch, lineMap);
        // New data always leaves the tool ready to accept a fill.
        pouring = false;
    }

    @Override
    public boolean dragWorking() {
        return false;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void setColorOnGetPickedTools(Color color) {
        setColor(color);
    }

    @Override
    public boolean tapWorking(float x, float y) {
        return !pouring;
    }

    @Override
    public void drawLine(float startX, float startY, float endX, float endY) {
    }

    @Override
    public void setTempPixmap(Pixmap tempPixmap) {
        this.tempPixmap = tempPixmap;
        // The same buffer is held twice: clear and flip are later called through the Buffer-typed
        // reference, which binds to Buffer's own methods.
        tempByteBuffer = tempPixmap.getPixels();
        tempBuffer = tempByteBuffer;
        // Width also serves as the height everywhere, so the pixmap is treated as square.
        width = tempPixmap.getWidth();
        widthMinus1 = width - 1;
    }

    @Override
    public void draw(float x, float y) {

        if (pouring) {
            System.err.println("pouring... wait!");
            return;
        }
        pouring = true;
        fillStartTime = System.nanoTime();

        // Converts the tap to pixel coordinates and clamps each axis into 0..widthMinus1.
        int fillStartPointX = (int) (x * zoom);
        int fillStartPointY = (int) (y * zoom);

        if (fillStartPointX > widthMinus1) {
            fillStartPointX = widthMinus1;
        } else if (fillStartPointX < 0) {
            fillStartPointX = 0;
        }
        if (fillStartPointY > widthMinus1) {
            fillStartPointY = widthMinus1;
        } else if (fillStartPointY < 0) {
            fillStartPointY = 0;
        }

        // a tap on a line: move the start point to a nearby pixel off the line
        if (lineMap[fillStartPointX + width * fillStartPointY]) {
            int delta;
            for (delta = 0; delta < 20; delta++) {
                if (
                        fillStartPointX + delta <= widthMinus1 && !lineMap[fillStartPointX + delta + width * fillStartPointY]) {
                    fillStartPointX += delta;
                    break;
                } else if (
                        fillStartPointX - delta >= 0 && !lineMap[fillStartPointX - delta + width * fillStartPointY]) {
                    fillStartPointX -= delta;
                    break;
                } else if (
                        fillStartPointY + delta <= widthMinus1 && !lineMap[fillStartPointX + width * (fillStartPointY + delta)]) {
                    fillStartPointY += delta;
                    break;
                } else if (
                        fillStartPointY - delta >= 0 && !lineMap[fillStartPointX + width * (fillStartPointY - delta)]) {
                    fillStartPointY -= delta;
                    break;
                }
            }


        }
        // Line pixels start out as processed, so they act as walls. Only the first 1024 × 1024
        // entries of lineMap are copied.
        System.arraycopy(lineMap, 0, processedMemorizer, 0, processedMemorizer.length);

        // Components in 0..1 become 0..255. For example, 1.0 gives 255, which the cast stores as
        // the byte with all bits set.
        rByte = (byte) (color.r * 255);
        gByte = (byte) (color.g * 255);
        bByte = (byte) (color.b * 255);

        // Unfilled pixels stay at zero, including alpha, so they stay transparent when drawn.
        System.arraycopy(bytesBlank, 0, bytes, 0, bytes.length);

        fillIndexesSize = 0;
        // The start pixel is marked as processed when pushed, so no neighbour pushes it again.
        fillIndexes[fillIndexesSize++] = fillStartPointX + width * fillStartPointY;
        processedMemorizer[fillStartPointX + width * fillStartPointY] = true;

        // Pops in last-in, first-out order; each pop paints a row run and pushes unvisited pixels
        // above and below it.
        while (fillIndexesSize > 0) {
            fill(fillIndexes[--fillIndexesSize]);
        }

        doAfterFilling();

        // clear resets position and limit, put copies all of bytes into the pixmap's pixel buffer,
        // and flip rewinds it so the texture upload reads from the start.
        tempBuffer.clear();
        tempByteBuffer.put(bytes);
        tempBuffer.flip();

        textureTemp.draw(tempPixmap, 0, 0);

        draw();

        fillIndexesSize = 0;

        // Reports the fill's elapsed time in seconds.
        System.err.println("totla bucket time::" + (System.nanoTime() - fillStartTime) / 1_000_000_000f);

        pouring = false;
    }

    protected void draw() {
        frameBuffer.begin();
        spriteBatch.begin();

        spriteBatch.draw(textureRegionTemp, 0, 0);

        spriteBatch.end();
        frameBuffer.end();
    }

    protected abstract void doAfterFilling();
    protected abstract void colorBytes(int nextIndex);

    // colours the pixel, queues unprocessed neighbours above and below, and scans left and right two pixels at a time
    private void fill(int currentIndex) {

        // Pixel index times 4 gives the byte offset of its red component.
        colorBytes(currentIndex * 4);
        // Uses width × width as the pixel count, the square-grid assumption again; "below" here
        // means the next row in memory.
        boolean hasBelow = (currentIndex + width < width * width);
        boolean hasAbove = (currentIndex - width >= 0);
        int currentX = currentIndex % width;
        int delta;
        // An unvisited neighbour is pushed and marked. A neighbour that is already processed and
        // lies on a line is coloured instead, along with its horizontal neighbours that are also
        // line pixels, so the fill covers the edge of bounding lines.
        if (hasAbove) {
            if (!processedMemorizer[currentIndex - width]) {
                fillIndexes[fillIndexesSize++] = currentIndex - width;
                processedMemorizer[currentIndex - width] = true;
            } else if (lineMap[currentIndex - width]) {
                int startingPoint = currentIndex - width;
                colorBytes(startingPoint * 4);
                if (currentX + 1 <= widthMinus1) if (lineMap[startingPoint + 1]) colorBytes((startingPoint + 1) * 4);
                if (currentX - 1 >= 0) if (lineMap[startingPoint - 1]) colorBytes((startingPoint - 1) * 4);
            }
        }
        if (hasBelow) {
            if (!processedMemorizer[currentIndex + width]) {
                fillIndexes[fillIndexesSize++] = currentIndex + width;
                processedMemorizer[currentIndex + width] = true;
            } else if (lineMap[currentIndex + width]) {
                int startingPoint = currentIndex + width;
                colorBytes(startingPoint * 4);
                if (currentX + 1 <= widthMinus1) if (lineMap[startingPoint + 1]) colorBytes((startingPoint + 1) * 4);
                if (currentX - 1 >= 0) if (lineMap[startingPoint - 1]) colorBytes((startingPoint - 1) * 4);
            }
        }
        // Scans left two pixels per step: it stops at the first processed pixel of the pair and
        // colours both pixels, but only marks and checks vertical neighbours for the pixel at
        // delta. Example: currentX = 5 covers x = 3,4, then 1,2, and exits when delta −6 reaches x
        // = −1.
        for (delta = -2; currentX + delta >= 0; delta -= 2) {
            if (processedMemorizer[currentIndex + delta]) break;
            if (processedMemorizer[currentIndex + delta + 1]) break;
            colorBytes((currentIndex + delta) * 4);
            colorBytes((currentIndex + delta + 1) * 4);
            processedMemorizer[currentIndex + delta] = true;
            if (hasAbove) {
                if (!processedMemorizer[currentIndex + delta - width]) {
                    fillIndexes[fillIndexesSize++] = currentIndex + delta - width;
                    processedMemorizer[currentIndex + delta - width] = true;
                } else if (lineMap[currentIndex + delta - width]) {
                    int startingPoint = currentIndex + delta - width;
                    colorBytes(startingPoint * 4);
                    if (lineMap[startingPoint + 1]) colorBytes((startingPoint + 1) * 4);
                }
            }
            if (hasBelow) {
                if (!processedMemorizer[currentIndex + delta + width]) {
                    fillIndexes[fillIndexesSize++] = currentIndex + delta + width;
                    processedMemorizer[currentIndex + delta + width] = true;
                } else if (lineMap[currentIndex + delta + width]) {
                    int startingPoint = currentIndex + delta + width;
                    colorBytes(startingPoint * 4);
                    if (lineMap[startingPoint + 1]) colorBytes((startingPoint + 1) * 4);
                }
            }
        }

        // After the scan, colours the pixel that stopped it if that is a line pixel, and always
        // colours the one at delta + 1. In the currentX = 5 example this colours x = 0.
        if (currentX + delta >= 0 && lineMap[currentIndex + delta]) colorBytes((currentIndex + delta) * 4);
        if (currentX + delta + 1 >= 0) colorBytes((currentIndex + delta + 1) * 4);

        // Mirror of the leftward scan, pairing delta with delta − 1 and stopping at widthMinus1.
        for (delta = 2; currentX + delta <= widthMinus1; delta += 2) {
            if (processedMemorizer[currentIndex + delta]) break;
            if (processedMemorizer[currentIndex + delta - 1]) break;
            colorBytes((currentIndex + delta) * 4);
            colorBytes((currentIndex + delta - 1) * 4);
            processedMemorizer[currentIndex + delta] = true;

            if (hasAbove) {
                if (!processedMemorizer[currentIndex + delta - width]) {
                    fillIndexes[fillIndexesSize++] = currentIndex + delta - width;
                    processedMemorizer[currentIndex + delta - width] = true;
                } else if (lineMap[currentIndex + delta - width]) {
                    int startingPoint = currentIndex + delta - width;
                    colorBytes(startingPoint * 4);
                    if (lineMap[startingPoint - 1]) colorBytes((startingPoint - 1) * 4);
                }
            }

            if (hasBelow) {
                if (!processedMemorizer[currentIndex + delta + width]) {
                    fillIndexes[fillIndexesSize++] = currentIndex + delta + width;
                    processedMemorizer[currentIndex + delta + width] = true;
                } else if (lineMap[currentIndex + delta + width]) {
                    int startingPoint = currentIndex + delta + width;
                    colorBytes(startingPoint * 4);
                    if (lineMap[startingPoint - 1]) colorBytes((startingPoint - 1) * 4);
                }
            }
        }
        // Mirror of the leftward tail: the stopping pixel if it is on a line, then the pixel at
        // delta − 1.
        if (currentX + delta <= widthMinus1 && lineMap[currentIndex + delta]) colorBytes((currentIndex + delta) * 4);
        if (currentX + delta - 1 <= widthMinus1) colorBytes((currentIndex + delta - 1) * 4);
    }

    @Override
    public void dispose() {
        textureTemp.dispose();
    }
}
