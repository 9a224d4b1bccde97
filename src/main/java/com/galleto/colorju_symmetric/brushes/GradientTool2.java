/*
 * Fills a region with a gradient by redrawing the whole canvas through a custom shader. The
 * constructor compiles that shader from two text assets and prepares its own sprite batch with a
 * 1024 by 1024 orthographic projection, plus a copy texture of the same size. setData must run
 * before draw(), because it caches the frame buffer's color texture. draw() binds the gradient and
 * fill textures, maps the filled bounds into gradient space through shader uniforms, copies the
 * canvas, and draws that copy back into the frame buffer through the shader.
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
 * Gradient fill that runs a shader over a copy of the frame buffer's color texture, with the
 * gradient on texture unit 2 and textureTemp on unit 1.
 */
public class GradientTool2 extends GradientTool {

    private final ShaderProgram gradient2Shader;
    private final SpriteBatch gradientSpriteBatch;
    private Texture fbTexture;
    /**
     * RGB888 has no alpha channel, so the copy holds only the canvas colors, and its 1024 by 1024
     * size matches the batch projection so drawing it at the origin covers the projected area.
     */
    private final Texture fbCopyTexture;


    public GradientTool2() {
        System.err.println("loading shader:shaders/gradient2.fragment");
        MyAssetManager assets = ColorjuSymmetric.getMyAssetManager();
        assets.load("shaders/basic.vertex", Text.class);
        assets.finishLoadingAsset("shaders/basic.vertex");
        String vertexShaderContent = assets.get("shaders/basic.vertex", Text.class).getString();
        assets.load("shaders/gradient2.fragment", Text.class);
        assets.finishLoadingAsset("shaders/gradient2.fragment");
        String fragmentShaderContent = assets.get("shaders/gradient2.fragment", Text.class).getString();
        gradient2Shader = new ShaderProgram(vertexShaderContent, fragmentShaderContent);
        if (!gradient2Shader.isCompiled()) {
            System.err.println("Handled error:" + gradient2Shader.getLog().replaceAll("ERROR", "[ERROR:]"));
            new GdxRuntimeException(gradient2Shader.getLog()).printStackTrace();
        }


        gradientSpriteBatch = new SpriteBatch();
        gradientSpriteBatch.enableBlending();

        Matrix4 matrix4 = new Matrix4();
        matrix4.setToOrtho2D(0, 0, 1024, 1024);
        gradientSpriteBatch.setProjectionMatrix(matrix4);
        gradientSpriteBatch.setShader(gradient2Shader);
        fbCopyTexture = new Texture(1024, 1024, Pixmap.Format.RGB888);
    }

    @Override
    protected void doAfterFilling() {
    }

    @Override
    public void setData(float brushSize, FrameBuffer frameBuffer, SpriteBatch spriteBatch, boolean[] lineMap) {
        super.setData(brushSize, frameBuffer, spriteBatch, lineMap);

        // Cached here because draw() copies this texture before rendering into the frame buffer
        // it belongs to.
        fbTexture = frameBuffer.getColorBufferTexture();
    }

    @Override
    protected void draw() {

        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE2);
        gradientEditor.getTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        textureTemp.bind();
        // Unit 0 is made active again so that the sprite batch's own texture bind lands there
        // instead of replacing the fill texture on unit 1.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);


        float mX, cX;
        float mY, cY;
        // With these values, (x / 1024) * mX + cX equals (x - minX) / (maxX - minX), which is 0 at
        // minX and 1 at maxX; for example, minX 100 and maxX 300 give mX 5.12 and cX -0.5, and the
        // cast makes the division floating-point.
        if (maxX != minX) {
            mX = 1024f / (maxX - minX);
            cX = (float) -minX / (maxX - minX);
        } else {
            // A zero-width range would divide by zero, so instead every coordinate maps to the
            // constant 0.5, the middle of the gradient.
            mX = 0f;
            cX = 0.5f;
        }
        if (maxY != minY) {
            mY = 1024f / (maxY - minY);
            cY = (float) -minY / (maxY - minY);
        } else {
            mY = 0f;
            cY = 0.5f;
        }
        System.err.println("mX:" + mX + " cX:" + cX);
        System.err.println("mY:" + mY + " cY:" + cY);


        // Uniforms can only be set while the program is bound, and they stay stored in the
        // program, so the batch that uses this shader below still sees them.
        gradient2Shader.begin();
        gradient2Shader.setUniformf("u_mX", mX);
        gradient2Shader.setUniformf("u_cX", cX);
        gradient2Shader.setUniformf("u_mY", mY);
        gradient2Shader.setUniformf("u_cY", cY);
        gradient2Shader.setUniformi("u_gradientTexture", 2);
        gradient2Shader.setUniformi("u_blackTexture", 1);
        gradient2Shader.end();


        frameBuffer.begin();
        // The shader reads a copy of the canvas: a texture can't be read while it is drawn into.
        fbCopyTexture.bind();
        // Copies from the currently bound frame buffer into the copy texture at the origin; the
        // size is taken from the canvas texture, so the canvas must fit within 1024 by 1024.
        Gdx.gl.glCopyTexSubImage2D(GL20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, fbTexture.getWidth(), fbTexture.getHeight());
        gradientSpriteBatch.begin();

        gradientSpriteBatch.draw(fbCopyTexture, 0, 0);

        gradientSpriteBatch.end();
        frameBuffer.end();

    }

    @Override
    public void dispose() {
        super.dispose();
        gradientSpriteBatch.dispose();
        gradient2Shader.dispose();
        // fbTexture is not disposed here because it belongs to the frame buffer it was taken from.
        fbCopyTexture.dispose();
    }

}
