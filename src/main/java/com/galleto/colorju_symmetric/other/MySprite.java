/*
 * Scene2d Group that plays a sprite-sheet animation. The sheet is cut into a rows-by-cols grid of
 * equal cells, which become frames in row-major order. draw advances the clock by the frame delta
 * and draws the current frame scaled to the actor's size. reset moves the clock back to startTime.
 */
package com.galleto.colorju_symmetric.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.galleto.colorju_symmetric.ColorjuSymmetric;

public class MySprite extends Group {
    protected final Animation<TextureRegion> animation;

    /**
     * Loads synchronously with linear filtering through the shared asset manager.
     * finishLoadingAsset blocks until this texture is ready, so get succeeds.
     */
    private static Texture getTexture(String imageString) {
        MyAssetManager assetManager = ColorjuSymmetric.getMyAssetManager();
        assetManager.load(imageString, Texture.class, Util.getTextureParamLinear());
        assetManager.finishLoadingAsset(imageString);
        return assetManager.get(imageString, Texture.class);
    }

    private final float startTime;
    private final boolean looping;
    protected float time;

    public MySprite(String imageString, int rows, int cols, float startTime, float frameDuration, boolean looping) {
        this(getTexture(imageString), rows, cols, startTime, frameDuration, looping);
    }

    public MySprite(Texture spriteSheet, int rows, int cols, float startTime, float frameDuration, boolean looping) {
        this.startTime = startTime;
        this.time = startTime;
        this.looping = looping;

        // Cell size uses integer division, so a 512x256 sheet with 4 cols and 2 rows gives 128x128
        // cells; any remainder pixels are left out.
        TextureRegion[][] tmp = TextureRegion.split(spriteSheet,
                spriteSheet.getWidth() / cols,
                spriteSheet.getHeight() / rows);

        TextureRegion[] frames = new TextureRegion[cols * rows];

        int index = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Row-major order: with 2 rows and 3 cols, frame index 4 is row 1, column 1.
                frames[index++] = tmp[i][j];
            }
        }

        animation = new Animation<TextureRegion>(frameDuration, frames);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Time advances only while the actor is being drawn, and it starts from startTime, which
        // sets the offset into the animation.
        time += Gdx.graphics.getDeltaTime();

        // With looping false, getKeyFrame holds the last frame once time passes the animation's
        // length.
        TextureRegion currentFrame = animation.getKeyFrame(time, looping);

        // The batch takes the actor's position, rotation and scale, so the frame can be drawn at
        // 0,0. resetTransform then restores the batch; children of this Group are not drawn here.
        Matrix4 worldTransform = computeTransform();
        applyTransform(batch, worldTransform);

        batch.draw(currentFrame,
                0f, 0f, getWidth(), getHeight());
        resetTransform(batch);
    }

    public float getTime(){
        return time;
    }

    public Animation<TextureRegion> getAnimation() {
        return animation;
    }

    public void reset() {
        time = startTime;
    }
}
