/*
 * Renders a 1024-pixel square picture from an EditingImage through three chained GPU stages (a
 * line effect, a filter and a surface texture) into one frame buffer, whose color texture this
 * Image actor displays and getPixmap exports. The actor can also be zoomed with the mouse wheel
 * and zoomed and panned with a pinch. setEffect records one stage value and posts the pipeline.
 * Each stage draws with the shared SpriteBatch, shaders and scratch frame buffers, then hands over
 * through a Runnable that posts the next stage to a later frame. The last hand-off calls the
 * screen's onFinishedWorking. setContainer and then set must be called before zooming or
 * rendering, because positioning reads the container and rendering reads the editing image.
 */
package com.galleto.colorju_symmetric.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Text;
import com.galleto.colorju_symmetric.other.Util;

import static com.badlogic.gdx.graphics.Texture.TextureFilter.Linear;
import static com.badlogic.gdx.graphics.Texture.TextureWrap.Repeat;

public class AfterEffectsImage extends Image implements Disposable {
    /**
     * Line-effect values. setEffect files any value strictly between 0 and 99 under the line
     * effect, so these six must stay inside that range.
     */
    public static final int normalLines = 1,
            coloredLines = 2,
            noLines = 3,
            invertedLines = 4,
            ashLines = 5,
            whiteLines = 6;
    /**
     * Exclusive bounds of the line-effect range; setEffect accepts neither 0 nor 99 itself.
     */
    private static final int lineEffectMin = 0,
            lineEffectMax = 99;
    /**
     * Filter values, accepted by setEffect when strictly between 100 and 199. For example, 104
     * falls in that range and becomes the current filter.
     */
    public static final int noFilter = 101,
            oilifyFilter = 102,
            waterColor2Filter = 103,
            bokehFilter = 104,
            halftoneFilter = 105,
            glitchFilter = 106,
            vintageFilter = 107,
            neonFilter = 108,
            glitterFilter = 109,
            splashFilter = 110;
    private static final int filterEffectMin = 100,
            filterEffectMax = 199;
    /**
     * Surface-texture values, accepted when strictly between 200 and 299. In performTexture, each
     * value except noTex maps to one overlay texture.
     */
    public static final int noTex = 201,
            stonesTex = 202,
            paperTex = 203,
            woodenTex = 204,
            jeansTex = 205,
            bricksTex = 206,
            brushTex = 207;
    private static final int textureEffectMin = 200,
            textureEffectMax = 299;
    /**
     * The current selection for each of the three stages. set() resets them, setEffect changes one
     * at a time, and every run redraws all three stages from these values.
     */
    private int lineEffect, filter, textureEffect;
    private Group container;
    /**
     * xVal and yVal are the actor's position inside the container before clamping, and widthVal is
     * its current side length; the actor is kept square.
     */
    private float xVal, yVal, widthVal;
    /**
     * zoom is 1024 divided by the displayed side length, so a larger zoom shows the picture
     * smaller. set() makes the container-filling size the largest zoom.
     */
    private float minZoom, maxZoom, zoom = 1;
    private EditingImage editingImage;
    /**
     * Finger distance from the previous pinch callback, or 0 when no pinch is underway. touchUp
     * resets it so the next pinch starts from its own initial distance.
     */
    private float initialDistanceForZoom = 0;
    /**
     * Reciprocal of ColorjuSymmetric.getDpc(); it scales changes in pinch distance into changes in
     * zoom.
     */
    private float pixelDensity;
    /**
     * frameBuffer holds the result that is displayed and exported. The two temporaries hold copies
     * and intermediate blur passes, because a pass cannot sample the buffer it is drawing into.
     */
    private FrameBuffer frameBuffer, frameBufferTemp1, frameBufferTemp2;
    /**
     * One batch is shared by every pass. Each pass that needs a shader swaps it in and sets it
     * back to null afterwards, so plain copies use the default shader.
     */
    private final SpriteBatch spriteBatch;
    private final int[][] fillMatrix;    // 8x8 parts of the texture, the oilify shader renders one part per frame.
    private final Texture noiseTexture, waterColorTexture, waterColor2Texture, bokehTexture, glitchLineTexture, stonesTexture, paperTexture, woodenTexture, jeansTexture, bricksTexture, brushTexture;
    /**
     * Shaders compiled once in the constructor from the shared basic vertex source. A failed
     * compile is only logged, and isEffectShadersCompiled reports it per effect.
     */
    private final ShaderProgram coloredLinesShader, noLinesShader, invertedColoredLinesShader, ashLinesShader, whiteLinesShader, oilifyFilterShader,
            waterColor2Shader, bokehShader, halftoneShader, glitchShader, vintageShader, neonShader, neonCombinerShader, gloomVerticalShader,
            gloomHorizontalShader, glitterShader, lineGloomHorizontalShader, lineGloomVerticalShader, overlayShader;

    /**
     * Label image drawn into exported pixmaps for users who are not premium. It is loaded straight
     * from internal files rather than through the asset manager, and dispose() frees it.
     */
    private final Pixmap colorjuLabelPixmap;

    /**
     * Builds the 64 tile rectangles, the frame buffers, the batch, all textures and shaders, and
     * installs the wheel and pinch listeners. Every asset load blocks until finished, and frame
     * buffers need a GL context, so construction must run on the GL thread.
     */
    public AfterEffectsImage() {
        // seperating the image by 8x8 matrix.
        fillMatrix = new int[64][4];
        // Tile i*8+j spans x from 128*i to 128*(i+1) and y from 128*j to 128*(j+1). For example,
        // index 9 gives i=1, j=1 and the rectangle 128,128 -> 256,256; the 64 tiles together cover
        // the 1024x1024 buffer.
        for (int i = 0; i < 8; i++) for (int j = 0; j < 8; j++)
            fillMatrix[(i * 8) + j] = new int[]{128 * i, 128 * j, 128 * (i + 1), 128 * (j + 1)};

        // Prints the tile table to standard error; nothing in this class reads that output.
        System.err.println("fillMatrix ::------------------------------------");
        for (int i = 0; i < fillMatrix.length; i++)
            System.err.println(fillMatrix[i][0] + "," + fillMatrix[i][1] + " -> " + fillMatrix[i][2] + "," + fillMatrix[i][3]);
        System.err.println("fillMatrix ::------------------------------------");

        // Three 1024x1024 RGB565 buffers without depth. RGB565 stores no alpha, and linear
        // filtering smooths the picture when the actor is drawn at another size.
        frameBuffer = new FrameBuffer(Pixmap.Format.RGB565, 1024, 1024, false);
        frameBuffer.getColorBufferTexture().setFilter(Linear, Linear);
        frameBufferTemp1 = new FrameBuffer(Pixmap.Format.RGB565, 1024, 1024, false);
        frameBufferTemp1.getColorBufferTexture().setFilter(Linear, Linear);
        frameBufferTemp2 = new FrameBuffer(Pixmap.Format.RGB565, 1024, 1024, false);
        frameBufferTemp2.getColorBufferTexture().setFilter(Linear, Linear);

        // The displayed drawable wraps frameBuffer's color texture, so every pass that draws into
        // frameBuffer changes what the actor shows without replacing the drawable.
        TextureRegion textureRegion = new TextureRegion(frameBuffer.getColorBufferTexture());
        textureRegion.flip(false, false);
        setDrawable(new TextureRegionDrawable(textureRegion));
        spriteBatch = new SpriteBatch();
        // Orthographic projection from 0,0 to 1024,1024, so a texture drawn at 0,0 at its own size
        // lands pixel for pixel on a buffer.
        Matrix4 matrix4 = new Matrix4();
        matrix4.setToOrtho2D(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        spriteBatch.setProjectionMatrix(matrix4);
        // Calling load and then finishLoadingAsset blocks until that single asset is ready, which
        // lets the final fields be assigned directly in the constructor.
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("images/noise.png", Texture.class);
        myAssetManager.finishLoadingAsset("images/noise.png");
        noiseTexture = myAssetManager.get("images/noise.png", Texture.class);
        // Repeat wrapping makes texture coordinates outside 0..1 tile the noise instead of
        // clamping to its edge.
        noiseTexture.setWrap(Repeat, Repeat);
        waterColorTexture = getTextureLinear("images/water_colors.png");
        waterColor2Texture = getTextureLinear("images/water_colors_2.png");
        bokehTexture = getTextureLinear("images/bokeh.png");
        glitchLineTexture = getTextureLinear("images/glitchLines.png");
        // The glitch lines also get linear filtering and repeat wrapping, set on the loaded
        // texture itself.
        glitchLineTexture.setFilter(Linear, Linear);
        glitchLineTexture.setWrap(Repeat, Repeat);
        // da textures.
        stonesTexture = getTextureLinear("textures/stones.jpg");
        paperTexture = getTextureLinear("textures/paper.jpg");
        woodenTexture = getTextureLinear("textures/wooden.jpg");
        jeansTexture = getTextureLinear("textures/jeans.jpg");
        bricksTexture = getTextureLinear("textures/bricks.jpg");
        brushTexture = getTextureLinear("textures/brush.jpg");

        // Every fragment shader is paired with this one vertex source, loaded as text through the
        // same asset manager.
        myAssetManager.load("shaders/basic.vertex", Text.class);
        myAssetManager.finishLoadingAsset("shaders/basic.vertex");
        // shaders..
        String basicVertex = myAssetManager.get("shaders/basic.vertex", Text.class).getString();
        coloredLinesShader = getShader(basicVertex, "shaders/coloredLines.fragment");
        noLinesShader = getShader(basicVertex, "shaders/noLines.fragment");
        invertedColoredLinesShader = getShader(basicVertex, "shaders/invertedColoredLines.fragment");
        ashLinesShader = getShader(basicVertex, "shaders/ashLines.fragment");
        whiteLinesShader = getShader(basicVertex, "shaders/whiteLines.fragment");
        oilifyFilterShader = getShader(basicVertex, "shaders/oilify.fragment");
        waterColor2Shader = getShader(basicVertex, "shaders/waterColor2.fragment");
        bokehShader = getShader(basicVertex, "shaders/bokeh.fragment");
        halftoneShader = getShader(basicVertex, "shaders/halftone.fragment");
        glitchShader = getShader(basicVertex, "shaders/glitch.fragment");
        vintageShader = getShader(basicVertex, "shaders/vintage.fragment");
        neonShader = getShader(basicVertex, "shaders/neonFilter.fragment");
        neonCombinerShader = getShader(basicVertex, "shaders/neonCombiner.fragment");
        gloomVerticalShader = getShader(basicVertex, "shaders/gloomVertical.fragment");
        gloomHorizontalShader = getShader(basicVertex, "shaders/gloomHorizontal.fragment");
        glitterShader = getShader(basicVertex, "shaders/glitter.fragment");
        lineGloomHorizontalShader = getShader(basicVertex, "shaders/linesGloomHorizontal.fragment");
        lineGloomVerticalShader = getShader(basicVertex, "shaders/linesGloomVertical.fragment");
        overlayShader = getShader(basicVertex, "shaders/overlay.fragment");

        // Ends any pinch when a finger is released, and turns mouse-wheel scrolling into zoom
        // steps about the cursor.
        addListener(new InputListener() {
            // Clearing the stored distance makes the next pinch reseed from its initial pointers
            // instead of continuing from an old distance.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                initialDistanceForZoom = 0;
            }

            // Returning true claims the touch, so this actor also receives the matching touchUp.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            // Each wheel unit changes zoom by 0.2 about the cursor point. For example, amount 1
            // from zoom 2 gives zoom 2.2 and a side of about 465 units, provided 2.2 lies within
            // the zoom bounds.
            @Override
            public boolean scrolled(InputEvent event, float x, float y, float amountX, float amount) {
                doZoom(x, y, amount * 0.2f);
                return true;
            }

        });

        // Pinch handler that zooms and pans at once: the picture follows the midpoint of the two
        // fingers while the change in their distance drives the zoom.
        addListener(new ActorGestureListener() {
            // Previous finger positions in the actor's local coordinates, plus the actor position
            // before and after each zoom step, which is used to rebase them.
            private Vector2 lastPointer1 = new Vector2(), lastPointer2 = new Vector2(), iniPosition = new Vector2(), newPosition = new Vector2();

            @Override
            public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                // First callback of a pinch: seed the previous distance and pointers from the
                // gesture's initial touch points.
                if (initialDistanceForZoom == 0) {
                    initialDistanceForZoom = initialPointer1.dst(initialPointer2);
                    lastPointer1.set(initialPointer1);
                    lastPointer2.set(initialPointer2);
                }
                float distance = pointer1.dst(pointer2);
                // Spreading the fingers makes distance exceed the previous one, so delta is
                // negative and zoom decreases, which enlarges the picture. The change is
                // incremental because initialDistanceForZoom is updated after each callback.
                float delta = (initialDistanceForZoom - distance) * 0.2f * pixelDensity;

                // The actor position is sampled before and after doZoom so the stored pointers can
                // be shifted by the same amount.
                iniPosition.set(getX(), getY());
                doZoom((lastPointer1.x + lastPointer2.x) * 0.5f, (lastPointer1.y + lastPointer2.y) * 0.5f, (pointer1.x + pointer2.x) * 0.5f, (pointer1.y + pointer2.y) * 0.5f, delta);
                newPosition.set(getX(), getY());

                initialDistanceForZoom = distance;
                // Pointer coordinates are local to the actor. After it moves by newPosition minus
                // iniPosition, the stored points are shifted the opposite way so they describe the
                // same screen spots in the new local frame.
                lastPointer1.set(pointer1).add(iniPosition).sub(newPosition);
                lastPointer2.set(pointer2).add(iniPosition).sub(newPosition);
            }
        });

        colorjuLabelPixmap = new Pixmap(Gdx.files.internal("images/colorju_label.png"));
    }

    /**
     * Reads frameBuffer back into a new 1024x1024 pixmap, which the caller owns and must dispose.
     * Unless the user is premium, it stamps the label at 60% size in the lower-right corner.
     */
    public Pixmap getPixmap() {
        frameBuffer.begin();
        // Reading while frameBuffer is bound makes the pixels come from the rendered result rather
        // than from the screen.
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, 1024, 1024);
        frameBuffer.end();
        // Example: a 300x100 label is scaled to 180x60 and drawn at 844,964, touching the right
        // and bottom edges in pixmap coordinates.
        if (ColorjuSymmetric.getDataAccess().isPremium()) System.out.println("No Watermark Logo for Premium...");
        else
            pixmap.drawPixmap(colorjuLabelPixmap, 0, 0, colorjuLabelPixmap.getWidth(), colorjuLabelPixmap.getHeight(), 1024 - (int) (colorjuLabelPixmap.getWidth() * 0.6f), 1024 - (int) (colorjuLabelPixmap.getHeight() * 0.6f), (int) (colorjuLabelPixmap.getWidth() * 0.6f), (int) (colorjuLabelPixmap.getHeight() * 0.6f));
        return pixmap;
    }

    /**
     * The container's width sets the starting displayed size and the panning bounds, so it must be
     * set before set() or any zoom.
     */
    public void setContainer(Group group) {
        container = group;
    }

    /**
     * Loads a texture synchronously with the parameters from Util.getTextureParamLinear and
     * returns the manager's instance, which the manager keeps.
     */
    private Texture getTextureLinear(String path) {
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load(path, Texture.class, Util.getTextureParamLinear());
        myAssetManager.finishLoadingAsset(path);
        return myAssetManager.get(path, Texture.class);
    }

    /**
     * Pinch variant: x,y is the previous finger midpoint and newX,newY is the current one, both in
     * local coordinates. The point under the old midpoint is carried to the new midpoint while the
     * zoom changes.
     */
    private void doZoom(float x, float y, float newX, float newY, float zoomVal) {
        float oldZoom = zoom;
        zoom += zoomVal;
        if (zoom > maxZoom) zoom = maxZoom;
        else if (zoom < minZoom) zoom = minZoom;
        // The clamped zoom sets the side length. For example, zoom 2 gives a 512-unit square.
        widthVal = 1024 / zoom;
        setSize(widthVal, widthVal);
        // With no zoom change this reduces to a pan by newX - x; for example, a midpoint moving
        // from 100 to 130 shifts xVal by 30. When the zoom changes, the old point is first
        // rescaled by oldZoom/zoom.
        xVal += (newX - ((x * oldZoom) / zoom));
        yVal += (newY - ((y * oldZoom) / zoom));
        setPosition();
    }

    /**
     * Zooms about the local point x,y for the wheel listener. zoomVal is added to zoom, and the
     * result is clamped to the range from minZoom to maxZoom.
     */
    public void doZoom(float x, float y, float zoomVal) {
        float oldZoom = zoom;
        zoom += zoomVal;
        if (zoom > maxZoom) zoom = maxZoom;
        else if (zoom < minZoom) zoom = minZoom;
        widthVal = 1024 / zoom;
        setSize(widthVal, widthVal);
        // Keeps the local point fixed on screen. Going from zoom 2 to zoom 1 doubles the side, so
        // a point at local x 100 moves to 200, and xVal shifts by 100*(1-2) = -100 to compensate.
        xVal += x * ((1 - (oldZoom / zoom)));
        yVal += y * ((1 - (oldZoom / zoom)));
        setPosition();
    }

    /**
     * Clamps the position so the picture covers the container. The left and bottom edges stay at
     * or below 0, and the right and top edges stay at or beyond the container width. For example,
     * a 2048 side in a 512 container puts xVal between -1536 and 0.
     */
    public void setPosition() {
        if (xVal > 0) xVal = 0;
        if ((xVal + widthVal) < container.getWidth()) xVal = container.getWidth() - widthVal;
        if (yVal > 0) yVal = 0;
        if ((yVal + widthVal) < container.getWidth()) yVal = container.getWidth() - widthVal;
        setPosition(xVal, yVal);
    }

    /**
     * Builds a shader from the vertex source and a fragment file loaded as text. On a compile
     * failure it logs the shader log, with each ERROR rewritten as [ERROR:], and still returns the
     * uncompiled program.
     */
    private ShaderProgram getShader(String vertex, String fragment) {
        System.err.println("loading shader:" + fragment);
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load(fragment, Text.class);
        myAssetManager.finishLoadingAsset(fragment);
        String frag = myAssetManager.get(fragment, Text.class).getString();
        ShaderProgram shaderProgram = new ShaderProgram(vertex, frag);
        if (!shaderProgram.isCompiled()) System.err.println("Handled error:" + shaderProgram.getLog().replaceAll("ERROR", "[ERROR:]"));
        return shaderProgram;
    }

    /**
     * Starts on a new image: sizes the actor to the container, makes it the stage's scroll focus
     * so wheel events reach it, and derives the zoom bounds. It then resets all three stages to
     * their neutral values and renders at once on the calling thread, without calling onWorking.
     */
    public void set(EditingImage editingImage) {
        this.editingImage = editingImage;
        float val = container.getWidth();
        setSize(val, val);
        getStage().setScrollFocus(this);
        xVal = 0;
        yVal = 0;
        pixelDensity = 1f / ColorjuSymmetric.getDpc();
        widthVal = container.getWidth();
        // Example: a 512-wide container gives zoom 2, which becomes maxZoom. minZoom is then 0.12,
        // allowing a side of up to about 8533 units.
        zoom = 1024 / widthVal;
        maxZoom = zoom;
        minZoom = maxZoom * 0.06f;
        setSize(widthVal, widthVal);
        setPosition();
        this.lineEffect = normalLines;
        this.filter = noFilter;
        this.textureEffect = noTex;
        onEffectChanged();
    }

    /**
     * Records an effect in the stage whose range contains it, marks the screen busy, and posts the
     * whole pipeline. A value outside all three ranges changes no stage but still re-renders with
     * the current ones.
     */
    public void setEffect(int effect) {
        ColorjuSymmetric.getScreens().afterEffectsScreen.onWorking();
        // Example: 205 fails the first two range tests and sets textureEffect, leaving the line
        // effect and filter as they were.
        if (effect > lineEffectMin && effect < lineEffectMax) lineEffect = effect;
        else if (effect > filterEffectMin && effect < filterEffectMax) filter = effect;
        else if (effect > textureEffectMin && effect < textureEffectMax) textureEffect = effect;
        // The pipeline runs from a posted runnable on the render thread, so it starts on a later
        // frame, after onWorking has been called.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                onEffectChanged();
            }
        });
    }

    /**
     * Every change re-renders from the line stage, which redraws the source image, so earlier
     * filters never pile up on the result.
     */
    private void onEffectChanged() {
        performLineEffect();
    }

    /**
     * Dispatches on the current line effect. Each handler draws the editing image into frameBuffer
     * and then runs nextRunnableAfterLineEffect; only the six listed values continue the chain.
     */
    private void performLineEffect() {
        switch (lineEffect) {
            case normalLines:
                normalLines(nextRunnableAfterLineEffect);
                break;
            case coloredLines:
                addColoredLines(nextRunnableAfterLineEffect);
                break;
            case noLines:
                removeLines(nextRunnableAfterLineEffect);
                break;
            case invertedLines:
                invertLines(nextRunnableAfterLineEffect);
                break;
            case ashLines:
                ashLines(nextRunnableAfterLineEffect);
                break;
            case whiteLines:
                whiteLines(nextRunnableAfterLineEffect);
        }
    }

    /**
     * The filter stage is posted rather than called, so it runs on a later frame and each stage's
     * GPU work is issued in a separate frame.
     */
    Runnable nextRunnableAfterLineEffect = new Runnable() {
        @Override
        public void run() {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    performFilter();
                }
            });
        }
    };

    /**
     * Applies the selected filter to whatever the line stage left in frameBuffer.
     */
    private void performFilter() {
        switch (filter) {
            case noFilter:
                // noFilter runs the hand-off directly, so the texture stage is still posted to a
                // later frame.
                nextRunnableAfterFilter.run();
                break;
            case oilifyFilter:
                oilifyFilter(nextRunnableAfterFilter);
                break;
            case waterColor2Filter:
                waterColor2Filter(nextRunnableAfterFilter);
                break;
            case bokehFilter:
                bokehFilter(nextRunnableAfterFilter);
                break;
            case halftoneFilter:
                halftoneFilter(nextRunnableAfterFilter);
                break;
            case glitchFilter:
                glitchFilter(nextRunnableAfterFilter);
                break;
            case vintageFilter:
                vintageFilter(nextRunnableAfterFilter);
                break;
            case neonFilter:
                neonFilter(nextRunnableAfterFilter);
                break;
            case glitterFilter:
                glitterFilter(nextRunnableAfterFilter);
                break;
            case splashFilter:
                splashFilter(nextRunnableAfterFilter);
                break;
        }
    }

    /**
     * Same hand-off as after the line stage: the texture stage is deferred to a later frame.
     */
    Runnable nextRunnableAfterFilter = new Runnable() {
        @Override
        public void run() {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    performTexture();
                }
            });
        }
    };

    /**
     * Blends the chosen surface texture over frameBuffer through overlayShader, or passes straight
     * through for noTex.
     */
    private void performTexture() {
        switch (textureEffect) {
            case noTex:
                nextRunnableAfterTexture.run();
                break;
            case stonesTex:
                addOverlayTexture(stonesTexture, nextRunnableAfterTexture);
                break;
            case paperTex:
                addOverlayTexture(paperTexture, nextRunnableAfterTexture);
                break;
            case woodenTex:
                addOverlayTexture(woodenTexture, nextRunnableAfterTexture);
                break;
            case jeansTex:
                addOverlayTexture(jeansTexture, nextRunnableAfterTexture);
                break;
            case bricksTex:
                addOverlayTexture(bricksTexture, nextRunnableAfterTexture);
                break;
            case brushTex:
                addOverlayTexture(brushTexture, nextRunnableAfterTexture);
                break;
        }
    }

    /**
     * End of the chain: on a later frame it tells the after-effects screen that rendering
     * finished. This pairs with the onWorking call when the run came from setEffect.
     */
    Runnable nextRunnableAfterTexture = new Runnable() {
        @Override
        public void run() {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ColorjuSymmetric.getScreens().afterEffectsScreen.onFinishedWorking();
                }
            });
        }
    };


    // line effects.
    private void normalLines(Runnable nextRunnable) {
        // Plain composite with the default shader and blending: the editing image, then the line
        // texture flipped vertically and drawn over it.
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(editingImage.getTexture(), 0, 0);

        TextureRegion textureRegion = new TextureRegion(editingImage.getLineTexture());
        textureRegion.flip(false, true);
        spriteBatch.draw(textureRegion, 0, 0);
        spriteBatch.end();
        frameBuffer.end();

        nextRunnable.run();
    }

    private void addColoredLines(Runnable nextRunnable) {
        // The line texture goes on unit 1 for the shader. Unit 0 is reactivated because the batch
        // binds the texture it draws on the active unit.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        editingImage.getLineTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        coloredLinesShader.begin();
        coloredLinesShader.setUniformi("u_lineTexture", 1);
        // 8/8192 equals 1/1024, the size of one texel of the 1024-pixel buffer.
        coloredLinesShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        coloredLinesShader.end();

        // The shader is set only for this draw and restored to null afterwards, so later plain
        // copies use the batch's default shader.
        spriteBatch.setShader(coloredLinesShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(editingImage.getTexture(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    /**
     * Same pass as addColoredLines but with noLinesShader: the line texture is on unit 1 and the
     * editing image is drawn into frameBuffer.
     */
    private void removeLines(Runnable nextRunnable) {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        editingImage.getLineTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        noLinesShader.begin();
        noLinesShader.setUniformi("u_lineTexture", 1);
        noLinesShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        noLinesShader.end();

        spriteBatch.setShader(noLinesShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(editingImage.getTexture(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    /**
     * Same pass as addColoredLines but with invertedColoredLinesShader.
     */
    private void invertLines(Runnable nextRunnable) {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        editingImage.getLineTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        invertedColoredLinesShader.begin();
        invertedColoredLinesShader.setUniformi("u_lineTexture", 1);
        invertedColoredLinesShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        invertedColoredLinesShader.end();

        spriteBatch.setShader(invertedColoredLinesShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(editingImage.getTexture(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    /**
     * Same pass as addColoredLines but with ashLinesShader.
     */
    private void ashLines(Runnable nextRunnable) {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        editingImage.getLineTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        ashLinesShader.begin();
        ashLinesShader.setUniformi("u_lineTexture", 1);
        ashLinesShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        ashLinesShader.end();

        spriteBatch.setShader(ashLinesShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(editingImage.getTexture(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    /**
     * Same pass as addColoredLines but with whiteLinesShader.
     */
    private void whiteLines(Runnable nextRunnable) {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        editingImage.getLineTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        whiteLinesShader.begin();
        whiteLinesShader.setUniformi("u_lineTexture", 1);
        whiteLinesShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        whiteLinesShader.end();

        spriteBatch.setShader(whiteLinesShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(editingImage.getTexture(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    /**
     * Oil-paint filter spread over 64 frames. frameBuffer is tiled with four 512-pixel copies of
     * the noise texture, that seed is copied to frameBufferTemp1, and oilifyPart then reworks one
     * 128-pixel tile per frame.
     */
    private void oilifyFilter(Runnable nextRunnable) {
        // fill frameBuffer with noiseTexture.
        frameBuffer.begin();
        spriteBatch.begin();
        // The four 512x512 draws stretch or shrink the noise as needed to cover the buffer in a
        // 2x2 grid, whatever its own size.
        spriteBatch.draw(noiseTexture, 0, 0, 512, 512);
        spriteBatch.draw(noiseTexture, 512, 0, 512, 512);
        spriteBatch.draw(noiseTexture, 0, 512, 512, 512);
        spriteBatch.draw(noiseTexture, 512, 512, 512, 512);
        spriteBatch.end();
        frameBuffer.end();

        // copy frame buffer to frame buffer one
        frameBufferTemp1.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBuffer.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBufferTemp1.end();

        // The texel size is set once here, because the per-tile calls only set the tile bounds and
        // the texture unit.
        oilifyFilterShader.begin();
        oilifyFilterShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        oilifyFilterShader.end();

        oilifyPart(0, nextRunnable);
    }

    /**
     * Runs the oilify shader for one tile. It reads the current frameBuffer through a copy and the
     * seed in frameBufferTemp1 on unit 1, then schedules the next tile.
     */
    private void oilifyPart(int part, Runnable nextRunnable) {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        frameBufferTemp1.getColorBufferTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        oilifyFilterShader.begin();
        oilifyFilterShader.setUniformf("u_startX", fillMatrix[part][0]);
        oilifyFilterShader.setUniformf("u_startY", fillMatrix[part][1]);
        oilifyFilterShader.setUniformf("u_endX", fillMatrix[part][2]);
        oilifyFilterShader.setUniformf("u_endY", fillMatrix[part][3]);
        oilifyFilterShader.setUniformi("u_originalTexture", 1);
        oilifyFilterShader.end();

        // frameBuffer is copied to frameBufferTemp2 first, because the shader pass reads the
        // picture while writing the result back into frameBuffer.
        frameBufferTemp2.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBuffer.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBufferTemp2.end();

        spriteBatch.setShader(oilifyFilterShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferTemp2.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        // Parts 0 to 63 run on successive frames. After part 63, newPart is 64, equal to the table
        // length, so the chain continues with nextRunnable.
        final int newPart = part + 1;
        if (fillMatrix.length > newPart) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    oilifyPart(newPart, nextRunnable);
                }
            });
        } else nextRunnable.run();
    }

    /**
     * Draws the watercolor texture stretched to 1024x1024 over frameBuffer with the default shader
     * and blending, on top of the line-stage result.
     */
    private void splashFilter(Runnable nextRunnable) {
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(waterColorTexture, 0, 0, 1024, 1024);
        spriteBatch.end();
        frameBuffer.end();
        nextRunnable.run();
    }

    /**
     * Watercolor filter over three frames: a horizontal blur and then a vertical blur of the line
     * texture, followed by a pass that combines them with the picture.
     */
    private void waterColor2Filter(final Runnable nextRunnable) {
        // With noLines selected the shader receives 0 for u_blurLine; any other line effect gives
        // 1.
        final int blurLine = lineEffect == noLines ? 0 : 1;

        // blur the line texture
        lineGloomHorizontalShader.begin();
        // The horizontal pass writes into frameBufferTemp1, which the next frame reads back.
        lineGloomHorizontalShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        lineGloomHorizontalShader.end();
        spriteBatch.setShader(lineGloomHorizontalShader);
        frameBufferTemp1.begin();
        spriteBatch.begin();
        spriteBatch.draw(editingImage.getLineTexture(), 0, 0);
        spriteBatch.end();
        frameBufferTemp1.end();
        spriteBatch.setShader(null);

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                waterColor2FilterPart2(blurLine, nextRunnable);
            }
        });
    }

    /**
     * Vertical pass over the horizontal result. It leaves the full blur in frameBufferTemp2, which
     * frees frameBufferTemp1 for frameBufferCopy in the final pass.
     */
    private void waterColor2FilterPart2(final int blurLine, final Runnable nextRunnable) {
        lineGloomVerticalShader.begin();
        lineGloomVerticalShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        lineGloomVerticalShader.end();
        spriteBatch.setShader(lineGloomVerticalShader);
        frameBufferTemp2.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferTemp1.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBufferTemp2.end();
        spriteBatch.setShader(null);

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                waterColor2FilterPart3(blurLine, nextRunnable);
            }
        });
    }

    private void waterColor2FilterPart3(int blurLine, Runnable nextRunnable) {
        // Units 3, 2 and 1 carry the blurred lines, the raw lines and the watercolor texture,
        // matching the integer uniforms set below; unit 0 is left active for the batch.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE3);
        frameBufferTemp2.getColorBufferTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE2);
        editingImage.getLineTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        waterColor2Texture.bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        waterColor2Shader.begin();
        waterColor2Shader.setUniformf("u_blurLine", blurLine);
        waterColor2Shader.setUniformi("u_blurLineTexture", 3);
        waterColor2Shader.setUniformi("u_lineTexture", 2);
        waterColor2Shader.setUniformi("u_waterColorTexture", 1);
        waterColor2Shader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        waterColor2Shader.end();

        spriteBatch.setShader(waterColor2Shader);
        frameBuffer.begin();
        spriteBatch.begin();
        // frameBufferCopy runs after frameBuffer.begin so that it copies from frameBuffer. It
        // overwrites frameBufferTemp1, whose blur has already been used.
        spriteBatch.draw(frameBufferCopy(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    /**
     * Bokeh filter in one pass, with bokehTexture on unit 1 and the picture read through
     * frameBufferCopy.
     */
    private void bokehFilter(Runnable nextRunnable) {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        bokehTexture.bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        bokehShader.begin();
        bokehShader.setUniformi("u_bokehTexture", 1);
        bokehShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        bokehShader.end();

        spriteBatch.setShader(bokehShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferCopy(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    private void halftoneFilter(Runnable nextRunnable) {
        halftoneShader.begin();
        // u_frequency is fixed at 150, and no texel-size uniform is set for this shader.
        halftoneShader.setUniformf("u_frequency", 150);
        halftoneShader.end();
        spriteBatch.setShader(halftoneShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferCopy(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    private void glitchFilter(Runnable nextRunnable) {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        glitchLineTexture.bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        glitchShader.begin();
        glitchShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        // 100 * 1024 / 1000 gives 102.4.
        glitchShader.setUniformf("glitchCount", 100 * 1024f / 1000f);
        glitchShader.setUniformi("u_glitchLinesTexture", 1);
        glitchShader.end();

        spriteBatch.setShader(glitchShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferCopy(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    /**
     * Vintage filter in one pass over a copy of the picture, with only the texel size set.
     */
    private void vintageFilter(Runnable nextRunnable) {
        vintageShader.begin();
        vintageShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        vintageShader.end();
        spriteBatch.setShader(vintageShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferCopy(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    /**
     * Neon filter over four frames: the neon pass, a horizontal glow blur, a vertical glow blur,
     * and finally a combiner. The combiner merges the blur with the unblurred neon image kept in
     * frameBufferTemp2.
     */
    private void neonFilter(final Runnable nextRunnable) {
        // neon effect exposure

        // copy frame buffer to temp frame buffer one
        frameBufferTemp1.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBuffer.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBufferTemp1.end();

        // The neon shader gets the line texture on unit 1 and, as its main texture, the copy of
        // the picture in frameBufferTemp1.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        editingImage.getLineTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        neonShader.begin();
        neonShader.setUniformi("u_lineTexture", 1);
        neonShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        neonShader.end();

        spriteBatch.setShader(neonShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferTemp1.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        // The neon result is copied into frameBufferTemp1 as the input for the horizontal blur.
        frameBufferTemp1.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBuffer.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBufferTemp1.end();

        // keep a copy in temp frame buffer two for the combiner.
        frameBufferTemp2.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBuffer.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBufferTemp2.end();

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                neonFilterPart2(nextRunnable);
            }
        });
    }

    /**
     * Horizontal glow blur from frameBufferTemp1 into frameBuffer, then copied back to
     * frameBufferTemp1 for the vertical pass.
     */
    private void neonFilterPart2(final Runnable nextRunnable) {
        gloomHorizontalShader.begin();
        gloomHorizontalShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        gloomHorizontalShader.end();
        spriteBatch.setShader(gloomHorizontalShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferTemp1.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        frameBufferTemp1.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBuffer.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBufferTemp1.end();

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                neonFilterPart3(nextRunnable);
            }
        });
    }

    /**
     * Vertical pass of the same blur, leaving the fully blurred neon image in frameBufferTemp1.
     */
    private void neonFilterPart3(final Runnable nextRunnable) {
        gloomVerticalShader.begin();
        gloomVerticalShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        gloomVerticalShader.end();
        spriteBatch.setShader(gloomVerticalShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferTemp1.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        frameBufferTemp1.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBuffer.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBufferTemp1.end();

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                neonFilterPart4(nextRunnable);
            }
        });
    }

    /**
     * Combiner: the blurred image is drawn as the main texture, and the unblurred neon copy from
     * frameBufferTemp2 is bound as u_TextureOne on unit 1.
     */
    private void neonFilterPart4(Runnable nextRunnable) {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        frameBufferTemp2.getColorBufferTexture().bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        neonCombinerShader.begin();
        neonCombinerShader.setUniformi("u_TextureOne", 1);
        neonCombinerShader.end();

        spriteBatch.setShader(neonCombinerShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferTemp1.getColorBufferTexture(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    /**
     * Glitter filter in one pass, with the repeat-wrapped noise texture on unit 1 as
     * u_noiceTexture.
     */
    private void glitterFilter(Runnable nextRunnable) {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        noiseTexture.bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        glitterShader.begin();
        glitterShader.setUniformi("u_noiceTexture", 1);
        glitterShader.setUniformf("oneOverResolution", 8 / 8192f, 8 / 8192f);
        glitterShader.end();

        spriteBatch.setShader(glitterShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferCopy(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();
        spriteBatch.setShader(null);

        nextRunnable.run();
    }

    /**
     * Shared by all six surface textures: the chosen texture goes on unit 1 and is drawn together
     * with a copy of the picture back into frameBuffer.
     */
    private void addOverlayTexture(Texture texture, Runnable nextRunnable) {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        texture.bind();
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        overlayShader.begin(); // u_overlayTexture
        overlayShader.setUniformi("u_overlayTexture", 1);
        overlayShader.end();

        spriteBatch.setShader(overlayShader);
        frameBuffer.begin();
        spriteBatch.begin();
        spriteBatch.draw(frameBufferCopy(), 0, 0);
        spriteBatch.end();
        frameBuffer.end();

        spriteBatch.setShader(null);
        nextRunnable.run();
    }

    /**
     * Copies frameBuffer, which must be bound, into frameBufferTemp1's texture for a pass that
     * draws the picture into frameBuffer: a texture can't be read while it is drawn into.
     */
    private Texture frameBufferCopy() {
        // The copy goes into frameBufferTemp1's texture, so anything a caller still needs in
        // frameBufferTemp1 is replaced.
        Texture copy = frameBufferTemp1.getColorBufferTexture();
        copy.bind();
        // glCopyTexSubImage2D copies a 1024x1024 block from the origin of the bound read
        // framebuffer into level 0 of the texture bound on the active unit, which is why
        // copy.bind() comes first.
        Gdx.gl.glCopyTexSubImage2D(GL20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, 1024, 1024);
        return copy;
    }

    /**
     * Reports whether every shader an effect uses has compiled. Effects that use no custom shader
     * report true, and multi-pass effects require all of their passes.
     */
    public boolean isEffectShadersCompiled(int effect) {
        // The three value ranges do not overlap, so at most one of the switches can match a given
        // value.
        switch (effect) {
            case normalLines:
                return true;
            case coloredLines:
                return coloredLinesShader.isCompiled();
            case noLines:
                return noLinesShader.isCompiled();
            case invertedLines:
                return invertedColoredLinesShader.isCompiled();
            case ashLines:
                return ashLinesShader.isCompiled();
            case whiteLines:
                return whiteLinesShader.isCompiled();
        }
        switch (effect) {
            case noFilter:
                return true;
            case oilifyFilter:
                return oilifyFilterShader.isCompiled();
            case waterColor2Filter:
                return waterColor2Shader.isCompiled() && lineGloomHorizontalShader.isCompiled() && lineGloomVerticalShader.isCompiled();
            case bokehFilter:
                return bokehShader.isCompiled();
            case halftoneFilter:
                return halftoneShader.isCompiled();
            case glitchFilter:
                return glitchShader.isCompiled();
            case vintageFilter:
                return vintageShader.isCompiled();
            case neonFilter:
                return neonShader.isCompiled() && gloomHorizontalShader.isCompiled() && gloomVerticalShader.isCompiled() && neonCombinerShader.isCompiled();
            case glitterFilter:
                return glitterShader.isCompiled();
            case splashFilter:
                return true;
        }
        switch (effect) {
            case noTex:
                return true;
            case stonesTex:
            case paperTex:
            case woodenTex:
            case jeansTex:
            case bricksTex:
            case brushTex:
                return overlayShader.isCompiled();
        }
        // Values outside every switch are rejected with an exception rather than reported as
        // compiled.
        throw new UnsupportedOperationException("unsupported");
    }

    /**
     * Frees the frame buffers, the batch, the shaders and the label pixmap. Textures fetched from
     * the asset manager are left to the manager.
     */
    @Override
    public void dispose() {
        System.err.println("disposing AfterEffectImage...");
        frameBuffer.dispose();
        spriteBatch.dispose();

        coloredLinesShader.dispose();
        noLinesShader.dispose();
        invertedColoredLinesShader.dispose();
        ashLinesShader.dispose();
        whiteLinesShader.dispose();

        oilifyFilterShader.dispose();
        waterColor2Shader.dispose();
        bokehShader.dispose();
        halftoneShader.dispose();
        glitchShader.dispose();
        vintageShader.dispose();
        neonShader.dispose();
        neonCombinerShader.dispose();
        gloomHorizontalShader.dispose();
        gloomVerticalShader.dispose();
        glitterShader.dispose();
        lineGloomHorizontalShader.dispose();
        lineGloomVerticalShader.dispose();

        overlayShader.dispose();

        frameBufferTemp1.dispose();
        frameBufferTemp2.dispose();

        colorjuLabelPixmap.dispose();
    }
}
