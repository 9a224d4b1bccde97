/*
 * Lets the user pick a color with three stacked touch bars for hue (top), saturation (middle) and
 * value (bottom). Each bar is built from layered images whose textures are refilled as the other
 * sliders move, so every bar previews the current choice. The chosen values are kept in 0..1 as
 * h0To1, sliderS and sliderV. hsvToRgb turns them into the shared red, green and blue fields,
 * which each caller reads right after the call. Dragging updates only the color indicator, while a
 * touch release or setColor also sends the color to the tools.
 */
package com.galleto.colorju_symmetric.palettes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.buttons.ColorIndicator;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class HSVChooser extends Group implements Disposable {

    private Texture sBarTexture;
    private Pixmap hBarVPixmap;
    private Pixmap hBarSPixmap;
    /**
     * Width in pixels of the gradient pixmaps; each is stretched to barWidth on screen.
     */
    private final int pixmapBarWidth = 1024;
    private Pixmap vBarUnderPixmap;
    private Pixmap sBarUnderPixmap;
    private Pixmap sBarVPixmap;
    private Image hPointer;
    /**
     * Hue chosen on the bar, from 0 at the left end to 1 at the right. The hue, saturation and
     * value fields hold only the last rgbToHsv result.
     */
    private float h0To1;
    private float hue;
    private Texture hBarTexture;
    private Texture hBarVTexture;
    private Texture hBarSTexture;
    private Texture vBarTexture;
    private Texture vBarUnderTexture;
    private Texture sBarUnderTexture;
    private Texture sBarVTexture;
    private float saturation;
    private float value;
    /**
     * Scratch output of hsvToRgb, read by whichever caller comes next.
     */
    private float red;
    private float green;
    private float blue;
    private final TextureAtlas textureAtlas;
    private Image sPointer;
    private Image vPointer;
    private final float barWidth;
    private final float paddingY;
    private final float paddingRight;
    private final float paddingLeft;
    /**
     * Half a pointer's width, subtracted so that each pointer is centered on its slider position.
     */
    private float sPointerDeltaX;
    private float hPointerDeltaX;
    private float vPointerDeltaX;
    private final float barHeight;
    /**
     * Chosen value and saturation in 0..1, set by the touch handlers or by setColor.
     */
    private float sliderV;
    private float sliderS;

    private final ColorIndicator colorIndicator;

    public HSVChooser(ColorIndicator colorIndicator, float iconSize) {
        this.colorIndicator = colorIndicator;
        paddingRight = EditingScreen.UNIT_WIDTH * 0.3f;
        paddingLeft = EditingScreen.UNIT_WIDTH * 0.3f;
        paddingY = iconSize * 0.03f;
        barWidth = Gdx.graphics.getWidth() - paddingRight * 2 - paddingLeft - (iconSize * 0.8f) * 0.4f;
        barHeight = iconSize * 0.24f;
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
        textureAtlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);

        addHbar();
        addSBar();
        addVBar();

        // Runs only after all three bars exist, because moving the sliders refills textures owned
        // by each bar.
        Color color = new Color(ColorjuSymmetric.getDataAccess().getFinalColor());
        setColor(color.r, color.g, color.b);
    }


    public void setColor(float r, float g, float b) {
        // Channels are truncated to ints in 0..255; for example, 0.5 becomes 127.
        rgbToHsv((int) (r * 255f), (int) (g * 255f), (int) (b * 255f));

        System.err.println("setColor hsv:::" + hue + ", " + saturation + ", " + value);

        // The set*Position methods subtract paddingLeft, so it is added here to map a 0..1
        // fraction to bar coordinates. Hue is set before saturation because setHPosition redraws
        // the value bar's base with the old sliderS, and setSPosition then redraws it with the new
        // one.
        setHPosition(hue * barWidth + paddingLeft);
        setSPosition(saturation * barWidth + paddingLeft);
        setVPosition(value * barWidth + paddingLeft);

        changeToolColor();
    }

    /**
     * Converts RGB to HSV, writing hue, saturation and value in 0..1. Example: for (255, 128, 0),
     * value and saturation are 1. Red is the maximum, so hue = (bb - gg) / 6 = (1 - 127/255) / 6 ≈
     * 0.084.
     */
    public void rgbToHsv(int r, int g, int b) {
        int max = r > g ? r : g;
        if (b > max) max = b;
        int min = r < g ? r : g;
        if (b < min) min = b;
        float floatValue = max;
        value = floatValue / 255f;
        if (max != 0)
            saturation = (max - min) / floatValue;
        else
            saturation = 0f;
        // Grays, white and black have no hue, so 0 is used.
        if (saturation == 0f)
            hue = 0f;
        else {
            float delta = max - min;
            float rr = (max - r) / delta;
            float gg = (max - g) / delta;
            float bb = (max - b) / delta;
            if (r == max)
                hue = bb - gg;
            else if (g == max)
                hue = (2f + rr) - bb;
            else
                hue = (4f + gg) - rr;
            hue /= 6f;
            // A red-maximum color with blue above green comes out negative. For example, (255, 0,
            // 128) gives about -0.084, which wraps to about 0.916.
            if (hue < 0f)
                hue++;
        }
    }

    /**
     * Called while dragging. Afterwards red, green and blue hold the final chosen color.
     */
    private void changeColorIndicator() {
        hsvToRgb(h0To1 * 6, sliderS, sliderV);
        colorIndicator.changeColor(red, green, blue);
    }
    /**
     * Sends the chosen color to the tools. Called on touch release and from setColor.
     */
    private void changeToolColor() {
        hsvToRgb(h0To1 * 6, sliderS, sliderV);
        ColorjuSymmetric.getTools().changeColor(red, green, blue);
    }

    private void setHBarV() {
        // A black layer whose opacity, 1 - sliderV, darkens the hue gradient as lowering the value
        // would.
        hBarVPixmap.setColor(0, 0, 0, 1 - sliderV);
        hBarVPixmap.fill();
        hBarVTexture.draw(hBarVPixmap, 0, 0);
    }

    private void setHBarS() {
        // A white layer whose opacity, 1 - sliderS, washes the hue gradient toward white as
        // saturation drops.
        hBarSPixmap.setColor(1, 1, 1, 1 - sliderS);
        hBarSPixmap.fill();
        hBarSTexture.draw(hBarSPixmap, 0, 0);
    }

    private void addHbar() {
        // Hue 1 is the right end of the bar. It scales to 6, which hsvToRgb maps back to red.
        h0To1 = 1;
        Group hbarGroup = new Group();
        hbarGroup.setSize(barWidth + paddingLeft + paddingRight, barHeight + paddingY * 2);
        // Bars stack upward from the value bar at y 0, and each group starts where the one below
        // ends.
        hbarGroup.setPosition(0, (barHeight + paddingY * 2) * 2 + paddingY);
        addActor(hbarGroup);

        Group hBarUnderGroup = new Group();
        hBarUnderGroup.setPosition(paddingLeft, paddingY);
        hbarGroup.addActor(hBarUnderGroup);
        Pixmap tempPixmap = new Pixmap(pixmapBarWidth, 1, Pixmap.Format.RGB888);

        for (int i = 0; i < pixmapBarWidth; i++) {
            // Pixel i gets h = i * 6 / 1024, so the gradient runs from red through the spectrum
            // almost back to red; the last pixel has h ≈ 5.994.
            hsvToRgb(i * 6f / pixmapBarWidth, 1, 1);
            tempPixmap.setColor(red, green, blue, 1);
            tempPixmap.drawPixel(i, 0);
        }
        hBarTexture = new Texture(tempPixmap);
        tempPixmap.dispose();
        Image hBarImage = new Image(hBarTexture);
        hBarImage.setSize(barWidth, barHeight);
        hBarUnderGroup.addActor(hBarImage);

        // This overlay and the value overlay get their first fill when the constructor's setColor
        // moves the saturation and value sliders.
        hBarSPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        hBarSTexture = new Texture(hBarSPixmap);
        Image hbarSImage = new Image(hBarSTexture);
        hbarSImage.setSize(barWidth, barHeight);
        hBarUnderGroup.addActor(hbarSImage);

        hBarVPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        hBarVTexture = new Texture(hBarVPixmap);
        Image hbarVImage = new Image(hBarVTexture);
        hbarVImage.setSize(barWidth, barHeight);
        hBarUnderGroup.addActor(hbarVImage);


        hPointerDeltaX = barHeight * 0.25f;
        hPointer = new Image(new TextureRegionDrawable(textureAtlas.findRegion("color_pointer")));
        hPointer.setSize(barHeight * 0.5f, barHeight);
        // Starts at the right end, to match h0To1 = 1.
        hPointer.setX(barWidth - hPointerDeltaX);
        hPointer.setTouchable(Touchable.disabled);

        hBarUnderGroup.addActor(hPointer);

        // touchDown returns true so the group keeps receiving the drag and release of that touch.
        // x is in group coordinates, so touches in the paddings clamp to the bar's ends.
        hbarGroup.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setHPosition(x);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                setHPosition(x);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                changeToolColor();
            }
        });
    }

    /**
     * Clamps x into the bar, stores it as h0To1 and moves the pointer. It then redraws the bases
     * of the saturation and value bars for the new hue. Example: with barWidth 1000 and
     * paddingLeft 30, x = 530 gives h0To1 = 0.5 and h = 3, which is pure cyan.
     */
    private void setHPosition(float x) {
        x -= paddingLeft;
        if (x < 0)
            x = 0;
        else if (x > barWidth)
            x = barWidth;
        h0To1 = x / barWidth;
        hPointer.setX(x - hPointerDeltaX);
        // Pure hue at full saturation and value, used as the base color under the saturation bar.
        hsvToRgb(h0To1 * 6, 1, 1);
        setSBarUnder();
        // The value bar's base shows the hue at the chosen saturation, as in setSPosition.
        hsvToRgb(h0To1 * 6, sliderS, 1);
        setVBarUnder();
        changeColorIndicator();
    }

    private void setSBarUnder(){
        sBarUnderPixmap.setColor(red, green, blue, 1);
        sBarUnderPixmap.fill();
        sBarUnderTexture.draw(sBarUnderPixmap, 0, 0);
    }

    private void setSBarV() {
        sBarVPixmap.setColor(0, 0, 0, 1 - sliderV);
        sBarVPixmap.fill();
        sBarVTexture.draw(sBarVPixmap, 0, 0);
    }

    private void addSBar() {
        sliderS = 1;
        Group sBarGroup = new Group();
        sBarGroup.setSize(barWidth + paddingLeft + paddingRight, barHeight + paddingY * 2);
        sBarGroup.setPosition(0, paddingY * 2 + barHeight + paddingY);
        addActor(sBarGroup);

        Group sBarUnderGroup = new Group();
        sBarUnderGroup.setPosition(paddingLeft, paddingY);
        sBarGroup.addActor(sBarUnderGroup);

        // The base starts as pure red, the hue at both ends of the hue bar.
        sBarUnderPixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);
        sBarUnderPixmap.setColor(1, 0, 0, 1);
        sBarUnderPixmap.fill();
        sBarUnderTexture = new Texture(sBarUnderPixmap);
        Image sBarUnderImage = new Image(sBarUnderTexture);
        sBarUnderImage.setSize(barWidth, barHeight);
        sBarUnderGroup.addActor(sBarUnderImage);

        Pixmap tempPixmap = new Pixmap(pixmapBarWidth, 1, Pixmap.Format.RGBA8888);
        for (int i = 0; i < pixmapBarWidth; i++) {
            // Alpha falls from 1 at pixel 0 to exactly 0 at pixel 1023 because it divides by width
            // - 1. Over the hue base, the bar therefore runs from white to the pure hue.
            tempPixmap.setColor(1, 1, 1, (pixmapBarWidth - 1 - i) / ((float) (pixmapBarWidth - 1)));
            tempPixmap.drawPixel(i, 0);
        }
        sBarTexture = new Texture(tempPixmap);
        tempPixmap.dispose();
        Image sBarImage = new Image(sBarTexture);
        sBarImage.setSize(barWidth, barHeight);
        sBarUnderGroup.addActor(sBarImage);

        // Black overlay filled by setSBarV, so this bar also previews the current value.
        sBarVPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        sBarVTexture = new Texture(sBarVPixmap);
        Image sbarVImage = new Image(sBarVTexture);
        sbarVImage.setSize(barWidth, barHeight);
        sBarUnderGroup.addActor(sbarVImage);


        sPointerDeltaX = barHeight * 0.25f;
        sPointer = new Image(new TextureRegionDrawable(textureAtlas.findRegion("color_pointer")));
        sPointer.setSize(barHeight * 0.5f, barHeight);
        sPointer.setX(barWidth - sPointerDeltaX);
        sPointer.setTouchable(Touchable.disabled);

        sBarUnderGroup.addActor(sPointer);

        sBarGroup.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setSPosition(x);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                setSPosition(x);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                changeToolColor();
            }
        });
    }

    /**
     * Stores the new saturation, then redraws the value bar's base and the hue bar's white
     * overlay. The saturation bar itself does not change with saturation.
     */
    private void setSPosition(float x) {
        x -= paddingLeft;
        if (x < 0)
            x = 0;
        else if (x > barWidth)
            x = barWidth;
        sliderS = x / barWidth;
        sPointer.setX(x - sPointerDeltaX);
        hsvToRgb(h0To1 * 6, sliderS, 1);
        setVBarUnder();
        setHBarS();
        changeColorIndicator();
    }

    private void setVBarUnder(){
        vBarUnderPixmap.setColor(red, green, blue, 1);
        vBarUnderPixmap.fill();
        vBarUnderTexture.draw(vBarUnderPixmap, 0, 0);
    }

    private void addVBar() {
        sliderV = 1;
        Group vBarGroup = new Group();
        // One paddingY taller than the other groups, with its content raised by paddingY, which
        // leaves space below the bottom bar.
        vBarGroup.setSize(barWidth + paddingLeft + paddingRight, barHeight + paddingY * 2 + paddingY);
        vBarGroup.setPosition(0, 0);
        addActor(vBarGroup);

        Group vBarUnderGroup = new Group();
        vBarUnderGroup.setPosition(paddingLeft, paddingY * 2);
        vBarGroup.addActor(vBarUnderGroup);

        vBarUnderPixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);
        vBarUnderPixmap.setColor(1, 0, 0, 1);
        vBarUnderPixmap.fill();
        vBarUnderTexture = new Texture(vBarUnderPixmap);
        Image vBarUnderImage = new Image(vBarUnderTexture);
        vBarUnderImage.setSize(barWidth, barHeight);
        vBarUnderGroup.addActor(vBarUnderImage);

        Pixmap tempPixmap = new Pixmap(pixmapBarWidth, 1, Pixmap.Format.RGBA8888);
        for (int i = 0; i < pixmapBarWidth; i++) {
            // Black alpha falls from 1 at the left to 0 at the right, so over its base the bar
            // runs from black to the hue at the chosen saturation.
            tempPixmap.setColor(0, 0, 0, (pixmapBarWidth - 1 - i) / ((float) (pixmapBarWidth - 1)));
            tempPixmap.drawPixel(i, 0);
        }
        vBarTexture = new Texture(tempPixmap);
        tempPixmap.dispose();
        Image vBarImage = new Image(vBarTexture);
        vBarImage.setSize(barWidth, barHeight);
        vBarUnderGroup.addActor(vBarImage);

        vPointerDeltaX = barHeight * 0.25f;
        vPointer = new Image(new TextureRegionDrawable(textureAtlas.findRegion("color_pointer")));
        vPointer.setSize(barHeight * 0.5f, barHeight);
        vPointer.setX(barWidth - vPointerDeltaX);
        vPointer.setTouchable(Touchable.disabled);

        vBarUnderGroup.addActor(vPointer);

        vBarGroup.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setVPosition(x);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                setVPosition(x);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                changeToolColor();
            }
        });
    }

    /**
     * Value only drives the black overlays of the saturation and hue bars; the value bar's own
     * base does not depend on it.
     */
    private void setVPosition(float x) {
        x -= paddingLeft;
        if (x < 0)
            x = 0;
        else if (x > barWidth)
            x = barWidth;

        sliderV = x / barWidth;
        vPointer.setX(x - vPointerDeltaX);
        setSBarV();
        setHBarV();
        changeColorIndicator();
    }

    // h is the hue scaled to 0..6; the result is written to red, green and blue
    private void hsvToRgb(float h, float s, float v) {
        // The sector hi decides which channel gets v, p, q or t, and f is the position inside that
        // sector. Example: h 0.5, s 1, v 1 gives hi 0, f 0.5, t 0.5 and the color (1, 0.5, 0).
        int hi = MathUtils.floor(h);
        float f = h - hi;
        float p = v * (1f - s);
        float q = v * (1f - ((s) * f));
        float t = v * (1 - (s * (1 - f)));
        // hi % 6 folds h = 6 onto sector 0, and the default case handles sector 5.
        switch (hi % 6) {
            case 0:
                red = v;
                green = t;
                blue = p;
                break;
            case 1:
                red = q;
                green = v;
                blue = p;
                break;
            case 2:
                red = p;
                green = v;
                blue = t;
                break;
            case 3:
                red = p;
                green = q;
                blue = v;
                break;
            case 4:
                red = t;
                green = p;
                blue = v;
                break;
            default:
                red = v;
                green = p;
                blue = q;
                break;
        }
    }

    @Override
    public void dispose() {
        // Frees the textures and the pixmaps kept for refilling. The gradient pixmaps were already
        // freed right after their textures were made.
        hBarTexture.dispose();
        hBarVPixmap.dispose();
        hBarVTexture.dispose();
        hBarSPixmap.dispose();
        hBarSTexture.dispose();

        vBarTexture.dispose();
        vBarUnderPixmap.dispose();
        vBarUnderTexture.dispose();

        sBarTexture.dispose();
        sBarUnderPixmap.dispose();
        sBarUnderTexture.dispose();
        sBarVPixmap.dispose();
        sBarVTexture.dispose();
    }
}
