/*
 * Defines the contract every drawing tool implements: tap, drag and line input, color setters and
 * drawing. It also holds shared state that callers set before use: the target frame buffer, sprite
 * batch, line map, zoom, opacity and the last touched point.
 */
package com.galleto.colorju_symmetric.brushes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

public abstract class ToolSuper implements Disposable {

    protected FrameBuffer frameBuffer;
    protected boolean[] lineMap;
    protected SpriteBatch spriteBatch;
    protected float zoom;
    protected float opacity = 1f;
    protected Vector2 lastPoint = new Vector2(-10000, -1000);

    public abstract boolean tapWorking(float x, float y);

    public abstract boolean dragWorking();

    public abstract void draw(float x, float y);

    public abstract void setColor(Color selectedColor);

    public abstract void drawLine(float x, float y, float x2, float y2);

    public abstract void setColorOnGetPickedTools(Color selectedColor);

    public void setLastPoint(int x, int y) {
        lastPoint.set(x, y);
    }

    /**
     * The brush size is not stored here; BrushSuper keeps its own scaled copy.
     */
    public void setData(float brushSize, FrameBuffer frameBuffer, SpriteBatch spriteBatch, boolean[] lineMap) {
        // Only the references are stored, so the caller's frame buffer, batch and line map are
        // shared with the tool, not copied.
        this.frameBuffer = frameBuffer;
        this.spriteBatch = spriteBatch;
        this.lineMap = lineMap;
    }


    public abstract void setTempPixmap(Pixmap tempPixmap);

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Does nothing by default; Tools calls it only when the picked tool is a BrushSuper.
     */
    public void onChangeSize() {

    }

}
