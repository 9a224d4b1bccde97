/*
 * Creates and holds the painting tools and tracks which one is active. The constructor restores
 * the saved brush and pattern indexes, then builds the brush list, the plain bucket, the gradient
 * tool, the pattern textures and the pattern bucket, and finally restores the saved color. The
 * setPickedTool methods choose the active tool, save the chosen index, and notify the editing
 * image when one is attached. getPickedTool then hands that tool the current frame buffer, batch,
 * pixmap, zoom and color before each use. Opacity and size changes reach the active tool only when
 * it has the matching type.
 */
package com.galleto.colorju_symmetric.brushes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.buttons.GradientEditor;
import com.galleto.colorju_symmetric.editor.EditingImage;
import com.galleto.colorju_symmetric.other.DataAccess;
import com.galleto.colorju_symmetric.other.MyAssetManager;

public class Tools implements Disposable {

    public static final Color DEFAULT_COLOR = new Color(0x6a93ffff);
    /**
     * Read from the list after the constructor has added every entry, so it is 33 and follows any
     * brush that is added.
     */
    public final int brushCount;
    public int patternsCount = 78;
    /**
     * A brush's position in this list is its id: the saved id selects brushes.get(id), so
     * reordering entries changes which brush a saved id restores.
     */
    private final Array<BrushSuper> brushes = new Array<>();
    private final Array<Texture> patterns = new Array<>();
    private final Bucket bucket;
    private final GradientTool gradientTool;
    private final PatternBucket patternBucket;
    /**
     * Null until one of the setPickedTool methods runs; getPickedTool and changeColor dereference
     * it, so one of those methods must run first.
     */
    private ToolSuper pickedTool;
    private Color selectedColor;
    private boolean[] lineMap;
    private int selectedBrushI;
    private int selectedPatternI;
    private EditingImage editingImage;

    public Tools() {
        DataAccess dataAccess = ColorjuSymmetric.getDataAccess();
        selectedBrushI = dataAccess.getBrushId();
        selectedPatternI = dataAccess.getPatternID();

        // Each entry is an empty anonymous subclass of BrushSuper, so all its behaviour comes from
        // BrushSuper and the constructor arguments.
        brushes.add(new BrushSuper("simple-", 1, .05f, .1f) {
        });

        brushes.add(new BrushSuper("thick-", 1, .05f, .05f) {

        });

        brushes.add(new BrushSuper("Acrylic-01-", 4, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Acrylic-02-", 4, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Acrylic-03-", 4, .05f, .25f) {

        });

        brushes.add(new BrushSuper("Acrylic-04-", 4, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Acrylic-05-", 9, .05f, .25f) {

        });

        brushes.add(new BrushSuper("blocky-", 8, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Bristles-02-", 1, .02f, .04f) {

        });

        brushes.add(new BrushSuper("Chalk-01-", 4, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Chalk-02-", 5, .1f, .3f) {

        });

        brushes.add(new BrushSuper("circles-", 7, .1f, .3f) {

        });

        brushes.add(new BrushSuper("crystals-", 7, .1f, .3f) {

        });

        brushes.add(new BrushSuper("dirt-", 5, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Grass1-", 4, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Oils-01-", 1, .02f, .04f) {

        });

        brushes.add(new BrushSuper("scratches2-", 6, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Splats-01-", 4, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Splats-02-", 5, .1f, .2f) {

        });

        brushes.add(new BrushSuper("splatters-", 7, .1f, .3f) {

        });

        brushes.add(new BrushSuper("structure-", 4, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Texture-Hose-01-", 24, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Texture-Hose-02-", 24, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Texture-Hose-03-", 4, .1f, .3f) {

        });

        brushes.add(new BrushSuper("Weird-", 5, .1f, .3f) {

        });

        brushes.add(new BrushSuper("weird-smoke-", 7, .1f, .3f) {

        });

        brushes.add(new BrushSuper("wood1-", 6, .1f, .3f) {
        });
        brushes.add(new BrushSuper("pen-", 1, .03f, .03f) {
        });
        brushes.add(new BrushSuper("stars-", 4, .2f, .8f) {
        });
        brushes.add(new BrushSuper("flowers-", 5, .2f, .8f) {
        });
        brushes.add(new BrushSuper("dots-", 5, .2f, .8f) {
        });
        brushes.add(new BrushSuper("hearts-", 5, .2f, .8f) {
        });
        brushes.add(new BrushSuper("american-stars-", 5, .2f, .8f) {
        });

        brushCount = brushes.size;

        bucket = new Bucket();
        gradientTool = new GradientTool2();
        MyAssetManager assetManager = ColorjuSymmetric.getMyAssetManager();
        // pattern files are numbered from 1
        for (int i = 0; i < patternsCount; ) {
            // The pre-increment runs before the path is built, so list index 0 holds p1.png and
            // index 77 holds p78.png; each load blocks until the file is ready.
            String path = "patterns/p" + (++i) + ".png";
            assetManager.load(path, Texture.class);
            assetManager.finishLoadingAsset(path);
            Texture texture = assetManager.get(path, Texture.class);
            // Repeat wrapping makes the pattern tile when texture coordinates go outside the range
            // 0 to 1.
            texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            patterns.add(texture);
        }
        patternBucket = new PatternBucket();
        // Color(int) reads the saved value as packed RGBA8888, the same packing that changeColor
        // stores.
        selectedColor = new Color(dataAccess.getFinalColor());
    }

    public void setGradientEditor(GradientEditor gradientEditor) {
        // GradientTool2 reads this editor's texture in draw(), so the editor must be set before a
        // gradient is drawn.
        gradientTool.setGradientEditor(gradientEditor);
    }

    public Drawable getBrushIcon(int i) {
        return brushes.get(i).iconDrawable;
    }

    public Drawable getBrushIcon() {
        return brushes.get(selectedBrushI).iconDrawable;
    }

    public Texture getPatternIcon(int i) {
        return patterns.get(i);
    }

    public Texture getPatternIcon() {
        return patterns.get(selectedPatternI);
    }

    public void setEditingImage(EditingImage editingImage) {
        this.editingImage = editingImage;
    }


    public void setPickedToolToSelectedBrush(float opacity) {
        setPickedToolToBrush(selectedBrushI, opacity);
    }

    public void setPickedToolToBrush(int selected, float opacity) {
        this.selectedBrushI = selected;
        ColorjuSymmetric.getDataAccess().setBrushId(this.selectedBrushI);
        // The tool is announced to the editing image, if one is attached, before the opacity is
        // applied; the opacity comes after the assignment so that the instanceof check in
        // changeBrushOpacity sees the new brush.
        pickedTool = brushes.get(this.selectedBrushI);
        if (editingImage != null)
            editingImage.setTool();

        changeBrushOpacity(opacity);
    }

    public void setPickedToolToBucket() {
        pickedTool = bucket;
        if (editingImage != null)
            editingImage.setTool();
    }

    public void setPickedToolToGradient() {
        pickedTool = gradientTool;
        if (editingImage != null)
            editingImage.setTool();
    }

    public void setPickedToolToSelectedPattern(float opacity) {
        setPickedToolToPattern(selectedPatternI, opacity);
    }

    public void setPickedToolToPattern(int selected, float opacity) {
        this.selectedPatternI = selected;
        ColorjuSymmetric.getDataAccess().setPatternID(this.selectedPatternI);
        // selected must lie between 0 and patternsCount - 1 for this lookup; pattern index i shows
        // the file p(i + 1).
        patternBucket.setPatternTexture(patterns.get(selected));
        pickedTool = patternBucket;
        if (editingImage != null)
            editingImage.setTool();

        changePatternOpacity(opacity);

    }


    public void setLineMap(boolean[] lineMap) {
        this.lineMap = lineMap;
    }

    /**
     * Always returns the same shared instance, with its per-frame data refreshed.
     */
    public ToolSuper getPickedTool(float brushSize, FrameBuffer frameBuffer, SpriteBatch spriteBatch, Pixmap tempPixmap, float zoom) {


        // The line map passed here is the one stored by setLineMap, not a parameter of this
        // method, so setLineMap must run first for the tool to receive one.
        pickedTool.setData(brushSize, frameBuffer, spriteBatch, lineMap);
        pickedTool.setTempPixmap(tempPixmap);
        pickedTool.setZoom(zoom);
        pickedTool.setColorOnGetPickedTools(selectedColor);

        return pickedTool;
    }



    public void changeColor(float red, float green, float blue) {
        // Alpha is forced to 1, so a picked color is always opaque, and each tool's opacity is set
        // separately through setOpacity.
        selectedColor.set(red, green, blue, 1);

        pickedTool.setColor(selectedColor);
        ColorjuSymmetric.getDataAccess().setFinalColor(Color.rgba8888(red, green, blue, 1));
    }

    public void changeBrushOpacity(float opacity) {
        // Only brushes take this opacity; for any other tool the call does nothing.
        if (pickedTool instanceof BrushSuper)
            pickedTool.setOpacity(opacity);
    }

    public void changeBrushSize() {
        if (pickedTool instanceof BrushSuper)
            pickedTool.onChangeSize();
    }

    public void changePatternOpacity(float opacity) {
        if (pickedTool instanceof PatternBucket)
            pickedTool.setOpacity(opacity);
    }

    public void changePatternSize(float size) {
        if (pickedTool instanceof PatternBucket)
            ((PatternBucket) pickedTool).setSize(size);
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setGradient(byte[] gradient) {
        gradientTool.setGradient(gradient);
    }

    @Override
    public void dispose() {

        // Pattern textures are not disposed here; they were loaded through the asset manager,
        // which owns them.
        for (BrushSuper brush : brushes) {
            brush.dispose();
        }
        bucket.dispose();
        gradientTool.dispose();
        patternBucket.dispose();
    }
}
