/*
 * Keeps one snapshot of a square canvas in an off-screen frame buffer. backup draws a texture into
 * it, and undo draws that stored image back into a caller's frame buffer. undo restores whatever
 * was last stored by backup, and dispose frees both GPU resources.
 */
package com.galleto.colorju_symmetric.editor;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

public class Backup implements Disposable {
    public static final int BACKUP_COUNT = 20;

    FrameBuffer frameBuffer;
    SpriteBatch spriteBatch;

    Backup(int canvasSize) {
        // The RGB565 buffer has no depth attachment and stores no alpha.
        frameBuffer = new FrameBuffer(Pixmap.Format.RGB565, canvasSize, canvasSize, false);
        spriteBatch = new SpriteBatch();
        Matrix4 myMatrix = new Matrix4();
        // The projection matches the buffer's pixel size, so drawing a texture at 0, 0 copies it
        // at 1:1 from the lower-left corner.
        myMatrix.setToOrtho2D(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        spriteBatch.setProjectionMatrix(myMatrix);
    }

    public void undo(FrameBuffer fb, SpriteBatch batchOut) {
        fb.begin();
        batchOut.begin();
        // The caller's batch draws with its own projection, so that projection must match fb for a
        // pixel-exact restore.
        batchOut.draw(frameBuffer.getColorBufferTexture(), 0, 0);
        batchOut.end();
        fb.end();
    }

    public void backup(Texture t) {
        frameBuffer.begin();
        spriteBatch.begin();
        // The texture is drawn at its own size, so anything beyond canvasSize is clipped.
        spriteBatch.draw(t, 0, 0);
        spriteBatch.end();
        frameBuffer.end();
    }

    @Override
    public void dispose() {
        frameBuffer.dispose();
        spriteBatch.dispose();
    }


}
