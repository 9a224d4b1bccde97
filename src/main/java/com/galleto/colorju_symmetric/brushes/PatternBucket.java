/*
 * Fills a region with a repeating pattern in two stages. First the inherited bucket fill writes
 * the selected color, with the current opacity as its alpha byte, into the fill data; then draw()
 * redraws the canvas through a pattern shader. The constructor compiles that shader and prepares
 * its own sprite batch with a 1024 by 1024 projection and an RGB copy texture of the same size.
 * setData caches the frame buffer's color texture and setPatternTexture supplies the pattern, and
 * both must happen before draw(). draw() binds the pattern and fill textures, sets the scale
 * uniform, copies the canvas and draws the copy back through the shader.
 */
package com.galleto.colorju_symmetric.brushes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Text;

/**
 * Bucket fill whose color bytes carry the opacity, followed by a shader pass that combines the
 * fill (unit 1) with a repeating pattern (unit 2) over a copy of the frame buffer.
 */
public class PatternBucket extends BucketSuper {

    private final SpriteBatch patternBucketSpriteBatch;
    private final ShaderProgram patternShader;
    private Texture fbTexture, patternTexture;
    private final Texture fbCopyTexture;
    /**
     * Pattern scale: draw() sends 50 / size to the shader, so the default 1.8 gives about 27.8 and
     * a larger size gives a smaller value.
     */
    private float size = DEFAULT_SIZE;
    public static final float DEFAULT_SIZE = 1.8f;
    /**
     * Set on each tap by draw(x, y), then written by colorBytes as the fourth byte of each pixel
     * it colors.
     */
    protected byte patternBucketAlphaByte;

    public PatternBucket() {
        System.err.println("loading shader:shaders/patternBucket.fragment");
        MyAssetManager assets = ColorjuSymmetric.getMyAssetManager();
        assets.load("shaders/basic.vertex", Text.class);
        assets.finishLoadingAsset("shaders/basic.vertex");
        String vertexShaderContent = assets.get("shaders/basic.vertex", Text.class).getString();
        assets.load("shaders/patternBucket.fragment", Text.class);
        assets.finishLoadingAsset("shaders/patternBucket.fragment");
        String fragmentShaderContent = assets.get("shaders/patternBucket.fragment", Text.class).getString();
        patternShader = new ShaderProgram(vertexShaderContent, fragmentShaderContent);
        if (!patternShader.isCompiled()) {
            System.err.println("Handled error:" + patternShader.getLog().replaceAll("ERROR", "[ERROR:]"));
            new GdxRuntimeException(patternShader.getLog()).printStackTrace();
        }


        patternBucketSpriteBatch = new SpriteBatch();
        patternBucketSpriteBatch.enableBlending();

        Matrix4 matrix4 = new Matrix4();
        matrix4.setToOrtho2D(0, 0, 1024, 1024);
        patternBucketSpriteBatch.setProjectionMatrix(matrix4);
        patternBucketSpriteBatch.setShader(patternShader);
        fbCopyTexture = new Texture(1024, 1024, Pixmap.Format.RGB888);
    }

    @Override
    protected void doAfterFilling() {
    }

    @Override
    public void setData(float brushSize, FrameBuffer frameBuffer, SpriteBatch spriteBatch, boolean[] lineMap) {
        super.setData(brushSize, frameBuffer, spriteBatch, lineMap);
        fbTexture = frameBuffer.getColorBufferTexture();
    }

    @Override
    public void draw(float x, float y) {
        // Computed before the inherited fill runs so that colorBytes sees the current opacity; the
        // float is truncated, so opacity 0.5 gives 127, and opacity 1 gives 255, stored as the
        // byte -1 with the same 0xFF bits.
        patternBucketAlphaByte = (byte) (255 * opacity);
        super.draw(x, y);
    }

    @Override
    protected void colorBytes(int i) {
        // Four bytes per pixel, in R, G, B, A order, starting at byte offset i.
        bytes[i] = rByte;
        bytes[i + 1] = gByte;
        bytes[i + 2] = bByte;
        bytes[i + 3] = patternBucketAlphaByte;
    }

    public void setPatternTexture(Texture patternTexture) {
        this.patternTexture = patternTexture;
    }

    public void setSize(float size) {
        this.size = size;
    }

    @Override
    protected void draw() {

        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE2);
        patternTexture.bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        textureTemp.bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);


        patternShader.begin();
        patternShader.setUniformf("u_size", 50f / size);
        patternShader.setUniformi("u_patternTexture", 2);
        patternShader.setUniformi("u_fillTexture", 1);
        patternShader.end();


        frameBuffer.begin();
        // The shader reads a copy of the canvas: a texture can't be read while it is drawn into.
        fbCopyTexture.bind();
        // This is the same copy as in the gradient tool, so the canvas size must fit within the
        // 1024 by 1024 copy texture.
        Gdx.gl.glCopyTexSubImage2D(GL20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, fbTexture.getWidth(), fbTexture.getHeight());
        patternBucketSpriteBatch.begin();

        patternBucketSpriteBatch.draw(fbCopyTexture, 0, 0);

        patternBucketSpriteBatch.end();
        frameBuffer.end();
    }

    @Override
    public void dispose() {
        super.dispose();
        patternBucketSpriteBatch.dispose();
        patternShader.dispose();
        fbCopyTexture.dispose();
    }

}
