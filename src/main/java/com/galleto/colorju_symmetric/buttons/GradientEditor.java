/*
 * Builds a panel that renders a two-color gradient into a 1024-pixel square frame buffer. The user
 * picks one of twelve gradient images, picks which of two color slots takes the tools' selected
 * color, and turns the gradient in 30-degree steps. Buttons report an id through setGradientId,
 * which either switches the gradient and redraws or only records the active color slot, then asks
 * setButtonSelected to move the selection rings. applyGradient is the only redraw path: it rotates
 * the chosen image, loads both slot colors into shader uniforms and draws the image through that
 * shader into the frame buffer, whose texture finalImage shows and getTexture returns. The
 * constructor must create the frame buffer, batch, shader and gradient images before its call to
 * resetGradient, the first draw.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Text;
import com.galleto.colorju_symmetric.other.Util;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class GradientEditor extends Group implements Disposable {

    /**
     * Current colors of the two slots; the references are final and set1stColor/set2ndColor
     * overwrite them in place, so applyGradient reads the latest values from these fields.
     */
    final Color color2nd = new Color(Color.PINK);
    final Color color1st = new Color(Color.LIME);
    /**
     * Side in pixels of the square frame buffer the gradient is drawn into, and the base for
     * gradientWidth.
     */
    public static final int imageWidth = 1024;

    /**
     * Ids 1 to 12 name gradient images; setGradientId treats any id strictly between GRADIENT_MIN
     * and GRADIENT_MAX as a gradient, and setButtonSelected maps id 1 to index 0 of
     * gradientSelectingButtons.
     */
    private static final int GRADIENT_MIN = 0;
    private static final int GRADIENT_1_ID = 1;
    private static final int GRADIENT_2_ID = 2;
    private static final int GRADIENT_3_ID = 3;
    private static final int GRADIENT_4_ID = 4;
    private static final int GRADIENT_5_ID = 5;
    private static final int GRADIENT_6_ID = 6;
    private static final int GRADIENT_7_ID = 7;
    private static final int GRADIENT_8_ID = 8;
    private static final int GRADIENT_9_ID = 9;
    private static final int GRADIENT_10_ID = 10;
    private static final int GRADIENT_11_ID = 11;
    private static final int GRADIENT_12_ID = 12;
    private static final int GRADIENT_MAX = 100;

    /**
     * Color-slot ids lie strictly between COLOR_MIN and COLOR_MAX; 101 maps to index 0 and 102 to
     * index 1 of colorSelectingButtons.
     */
    private static final int COLOR_MIN = 100;
    private static final int COLOR_1_ID_1ST = 101;
    private static final int COLOR_2_ID_2ND = 102;
    private static final int COLOR_MAX = 200;


    private final SuperTextButton rotateBackButton;
    private final SuperTextButton rotateButton;
    private final Image finalImage;
    private final Image rotIndicator;

    private final GradientEditorButton firstColorButton;
    private final GradientEditorButton secondColorButton;

    /**
     * One-pixel swatch textures shown on the two color buttons; the shared 1x1 pixmap is refilled
     * and uploaded into one of them whenever that slot's color changes.
     */
    private final Texture firstColorTexture;
    private final Texture secondColorTexture;
    private final Pixmap pixmap;

    /**
     * Full-size, centered, rotatable copies of the twelve gradient textures, one of which
     * applyGradient draws into the frame buffer.
     */
    private final Image gradient1;
    private final Image gradient2;
    private final Image gradient3;
    private final Image gradient4;
    private final Image gradient5;
    private final Image gradient6;
    private final Image gradient7;
    private final Image gradient8;
    private final Image gradient9;
    private final Image gradient10;
    private final Image gradient11;
    private final Image gradient12;

    /**
     * gradientId selects the drawn image (1 to 12); colorId selects which slot applyGradient(true)
     * overwrites.
     */
    private int gradientId;
    private int colorId;

    private final FrameBuffer frameBuffer;
    private final ShaderProgram gradientShader;
    private final SpriteBatch spriteBatch;

    /**
     * Rotation in degrees, changed in steps of 30 and kept between 0 and 360 by rotate.
     */
    private float rotatedVal;
    /**
     * Running x cursor for button placement, shared between the constructor's wrap loop and
     * addGradientEditorButton.
     */
    private float xShift;
    private final float paddingY;

    /**
     * Side of a square that still covers the frame buffer at any rotation: 1024 / cos 45° = 1024 ×
     * √2 ≈ 1448.2.
     */
    private final float gradientWidth;

    /**
     * Buttons are added in id order so setButtonSelected can turn an id into an index; each button
     * also holds its own list so it can clear its siblings' rings.
     */
    private Array<GradientEditorButton> gradientSelectingButtons = new Array<>();
    private Array<GradientEditorButton> colorSelectingButtons = new Array<>();

    GradientEditor(float buttonWidth) {
        ColorjuSymmetric.getTools().setGradientEditor(this);
        gradientWidth = imageWidth / MathUtils.cosDeg(45);
        Group mainGroup = new Group();

        // All spacing is 2% of the screen width, used for both horizontal and vertical gaps.
        paddingY = Gdx.graphics.getWidth() * 0.02f;

        // ypos sums the heights of the two rows (rotate buttons, then preview) to size the panel
        // and its background at the end.
        int ypos = 0;

        rotateBackButton = new SuperTextButton(ColorjuSymmetric.getLocalizer().getFontFile(),
                ColorjuSymmetric.getLocalizer().getLocalizedString("rotate_back"),
                "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * 0.8f),
                new Color(0xe1ffe8ff), null, 0) {
            @Override
            public void onClick() {
                GradientEditor.this.rotate(-1);
            }
        };
        rotateBackButton.setWidth(rotateBackButton.getWidth() * 1.2f);
        rotateBackButton.setPosition(paddingY, paddingY);
        mainGroup.addActor(rotateBackButton);
        ypos += rotateBackButton.getHeight();

        rotateButton = new SuperTextButton(ColorjuSymmetric.getLocalizer().getFontFile(),
                ColorjuSymmetric.getLocalizer().getLocalizedString("rotate"),
                "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * 0.8f),
                new Color(0xe1ffe8ff), null, 0) {
            @Override
            public void onClick() {
                GradientEditor.this.rotate(1);
            }
        };
        rotateButton.setWidth(rotateButton.getWidth() * 1.2f);
        rotateButton.setPosition(rotateBackButton.getX() + rotateBackButton.getWidth() + paddingY, rotateBackButton.getY());
        mainGroup.addActor(rotateButton);

        // Preview of the frame buffer, three unit widths square, placed one padding above the
        // rotate buttons.
        finalImage = new Image();
        float finalImageWidth = 3f * EditingScreen.UNIT_WIDTH;
        finalImage.setSize(finalImageWidth, finalImageWidth);
        finalImage.setPosition(paddingY, rotateButton.getY() + rotateButton.getHeight() + paddingY);
        mainGroup.addActor(finalImage);
        ypos += finalImageWidth;

        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        // Loaded synchronously because the indicator region is read right away.
        myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        myAssetManager.finishLoadingAsset("buttons/buttons.atlas");


        TextureRegion rotIndicatorTexreg = new TextureRegion(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("rot_indicator"));
        rotIndicator = new Image(rotIndicatorTexreg);
        rotIndicator.setSize(finalImageWidth * 0.15f, finalImageWidth * 0.25f);
        // Origin at its center so setRotation in rotate turns it in place over the preview's
        // center.
        rotIndicator.setOrigin(rotIndicator.getWidth() * 0.5f, rotIndicator.getHeight() * 0.5f);
        rotIndicator.setPosition(finalImage.getX() + finalImage.getWidth() * 0.5f - rotIndicator.getWidth() * 0.5f, finalImage.getY() + finalImage.getHeight() * 0.5f - rotIndicator.getHeight() * 0.5f);
        // Not touchable so a tap on the middle of the preview reaches finalImage's click listener
        // and rotates.
        rotIndicator.setTouchable(Touchable.disabled);
        mainGroup.addActor(rotIndicator);

        xShift = paddingY;
        // Rows start half a button above the padding; y grows upward, so each wrapped row sits
        // higher than the last.
        float buttonY = xShift + GradientEditorButton.imageWidth * 0.5f;
        Group gradientButtonsGroup = new Group();
        // Room left for the gradient grid: screen width minus the preview's right edge plus two
        // paddings, minus the swatch column (one button plus two paddings).
        float width = Gdx.graphics.getWidth() - (finalImage.getX() + finalImage.getWidth() + paddingY * 2) - (GradientEditorButton.imageWidth + 2 * paddingY);
        //------------------------------------------------------------------------------------------------------------------------

        addGradientEditorGradientButton(GRADIENT_1_ID, "images/gradient_1.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_2_ID, "images/gradient_2.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_3_ID, "images/gradient_3.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_4_ID, "images/gradient_4.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_5_ID, "images/gradient_5.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_6_ID, "images/gradient_6.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_7_ID, "images/gradient_7.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_8_ID, "images/gradient_8.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_9_ID, "images/gradient_9.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_10_ID, "images/gradient_10.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_11_ID, "images/gradient_11.png", null, gradientButtonsGroup, gradientSelectingButtons);
        addGradientEditorGradientButton(GRADIENT_12_ID, "images/gradient_12.png", null, gradientButtonsGroup, gradientSelectingButtons);

        // lay the gradient buttons out in rows, wrapping when the next one would not fit
        for (int i = 0; i < gradientSelectingButtons.size; i++) {
            GradientEditorButton button = gradientSelectingButtons.get(i);
            // Wraps when the button plus its trailing padding would pass width; with width 500,
            // buttons 70 wide and padding 20, buttons land at x = 20, 110, 200, 290, 380, and the
            // sixth wraps since 470 + 90 = 560 > 500, moving up 30 + 70 = 100.
            if (xShift + button.getWidth() + paddingY > width) {
                xShift = paddingY;
                buttonY += paddingY * 1.5f + button.getHeight();
            }
            button.setX(xShift);
            button.setY(buttonY);
            xShift += button.getWidth() + paddingY;
        }

        // The group's height covers the top row plus a padding so the scroll pane can reach every
        // row.
        gradientButtonsGroup.setSize(width, buttonY + GradientEditorButton.imageWidth + paddingY);
        ScrollPane pane = Util.genScrollPane(gradientButtonsGroup, 0, null, width, finalImage.getHeight(), gradientButtonsGroup.getHeight(), true);
        // layout() runs first so the pane knows its scroll limits before scrollTo; a rectangle at
        // the origin brings the lowest row, which holds the first buttons, into view.
        pane.layout();
        pane.scrollTo(0, 0, pane.getWidth(), pane.getHeight());
        // Placed right of the swatch column, which starts at the preview's right edge plus two
        // paddings and is one button wide.
        pane.setPosition(finalImage.getX() + finalImage.getWidth() + paddingY * 3 + GradientEditorButton.imageWidth, finalImage.getY());

        //------------------------------------------------------------------------------------------------------------------------
        mainGroup.addActor(pane);

        // Gradient 1 is the initial choice, the same image applyGradient's default branch uses.
        gradientId = 1;
        // addGradientEditorButton places buttons at xShift, so the swatches start from 0 in
        // colorButtonsGroup.
        xShift = 0;

        //------------------------------------------------------------------------------------------------------------------------
        Group colorButtonsGroup = new Group();

        // 1x1 RGB888 pixmap reused for every swatch upload, so swatch alpha is not stored.
        pixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);
        pixmap.setColor(Color.RED);
        pixmap.fill();
        // Initial swatches are red and pink until resetGradient later in the constructor refills
        // them.
        firstColorTexture = new Texture(pixmap);
        pixmap.setColor(color2nd);
        pixmap.fill();
        secondColorTexture = new Texture(pixmap);

        // Both swatches start at x = 0 through xShift; the second is then lifted one button plus
        // 1.5 paddings so it stacks above the first.
        firstColorButton = addGradientEditorButton(COLOR_1_ID_1ST, "", new Image(firstColorTexture), colorButtonsGroup, colorSelectingButtons);
        secondColorButton = addGradientEditorButton(COLOR_2_ID_2ND, "", new Image(secondColorTexture), colorButtonsGroup, colorSelectingButtons);
        secondColorButton.setPosition(0, GradientEditorButton.imageWidth + paddingY * 1.5f);

        colorButtonsGroup.setPosition(finalImage.getX() + finalImage.getWidth() + paddingY * 2, finalImage.getY() + paddingY + GradientEditorButton.imageWidth + 1.5f * paddingY);
        mainGroup.addActor(colorButtonsGroup);

        // The first slot is active at start, so applyGradient(true) writes there until a swatch is
        // tapped.
        colorId = COLOR_1_ID_1ST;

        rotatedVal = 0;

        gradient1 = loadGradientImage("images/gradient_1.png");
        gradient2 = loadGradientImage("images/gradient_2.png");
        gradient3 = loadGradientImage("images/gradient_3.png");
        gradient4 = loadGradientImage("images/gradient_4.png");
        gradient5 = loadGradientImage("images/gradient_5.png");
        gradient6 = loadGradientImage("images/gradient_6.png");
        gradient7 = loadGradientImage("images/gradient_7.png");
        gradient8 = loadGradientImage("images/gradient_8.png");
        gradient9 = loadGradientImage("images/gradient_9.png");
        gradient10 = loadGradientImage("images/gradient_10.png");
        gradient11 = loadGradientImage("images/gradient_11.png");
        gradient12 = loadGradientImage("images/gradient_12.png");

        // RGB565 with no depth buffer, so the buffer keeps no alpha; linear filtering smooths the
        // preview when the 1024-pixel texture is drawn at finalImage's smaller size.
        frameBuffer = new FrameBuffer(Pixmap.Format.RGB565, imageWidth, imageWidth, false);
        frameBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        TextureRegion ftr = new TextureRegion(frameBuffer.getColorBufferTexture());

        finalImage.setDrawable(new TextureRegionDrawable(ftr));
        // Tapping the preview rotates forward, like rotateButton.
        finalImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                rotate(1);
            }
        });

        spriteBatch = new SpriteBatch();
        // Projection in frame-buffer pixels, so the gradient images' sizes and offsets map one to
        // one onto the 1024-pixel buffer.
        Matrix4 mm = new Matrix4();
        mm.setToOrtho2D(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        spriteBatch.setProjectionMatrix(mm);


        //read shader
        System.err.println("loading gradient shader...");
        // A compile failure is fatal: the log is printed and thrown, and no batch gets this
        // shader.
        gradientShader = new ShaderProgram(loadShaderFile("shaders/basic.vertex"), loadShaderFile("shaders/gradient.fragment"));
        if (!gradientShader.isCompiled()) {
            System.err.println(gradientShader.getLog());
            throw new GdxRuntimeException(gradientShader.getLog());
        }
        spriteBatch.setShader(gradientShader);
        //------------------------------------------------------------------------------------------------------------------------

        addActor(mainGroup);

        // Sits directly above the toolbar.
        setPosition(0, EditingScreen.toolBarY + EditingScreen.toolBarHeight);
        // Height is the two rows in ypos plus three paddings.
        setHeight(2 * paddingY + ypos + paddingY);

        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion texreg = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // One pixel of the theme texture stretched to full width and the panel's height; added at
        // index 0 so it draws behind mainGroup.
        texreg.setRegion(0, 0, 1, 1);
        Image bgImg = new Image(texreg);
        bgImg.setSize(Gdx.graphics.getWidth(), getHeight());
        addActorAt(0, bgImg);

        // First draw; it must follow creation of the frame buffer, batch, shader and gradient
        // images, all of which applyGradient uses.
        resetGradient();
        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion texreg1 = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // A second theme pixel feeds two separators: a faint line against the grid's left edge,
        // and an opaque strip one padding wide at the screen's right edge, a fifth of the
        // preview's height, that ignores touches.
        texreg1.setRegion(3, 0, 1, 1);
        Image sep1 = new Image(texreg1);
        sep1.setColor(1, 1, 1, 0.2f);

        sep1.setHeight(finalImage.getHeight());
        sep1.setWidth(EditingScreen.UNIT_WIDTH * 0.04f);
        sep1.setX(pane.getX() - sep1.getWidth());
        sep1.setY(pane.getY());
        addActor(sep1);

        Image sep2 = new Image(texreg1);
        sep2.setColor(1, 1, 1, 1);

        sep2.setHeight(finalImage.getHeight() * 0.2f);
        sep2.setWidth(paddingY);
        sep2.setX(Gdx.graphics.getWidth() - sep2.getWidth());
        sep2.setY(pane.getY());
        sep2.setTouchable(Touchable.disabled);
        addActor(sep2);
    }

    GradientEditorButton getFirstColorButton() {
        return firstColorButton;
    }

    public GradientEditorButton getSecondColorButton() {
        return secondColorButton;
    }

    /**
     * Adds ±30 degrees and wraps once: from 0 going back gives -30 then 330; from 330 going
     * forward gives 360, which stays, and the next step gives 390 then 30. The indicator turns the
     * opposite way, and the gradient is redrawn without touching the colors.
     */
    private void rotate(int sign) {
        rotatedVal += sign * 30;
        if (rotatedVal > 360) {
            rotatedVal -= 360;
        }

        if (rotatedVal < 0) {
            rotatedVal += 360;
        }

        rotIndicator.setRotation(-rotatedVal);

        applyGradient(false);
    }

    /**
     * Used for the color swatches: places the button at xShift and advances xShift by its width
     * plus a padding; list order must follow id order for setButtonSelected.
     */
    private GradientEditorButton addGradientEditorButton(int id,
                                                         String imagePath, Image img, Group group, Array<GradientEditorButton> unclickingButtons) {
        GradientEditorButton button;
        if (img == null) {
            button = new GradientEditorButton(id, imagePath, this, unclickingButtons);
        } else {
            button = new GradientEditorButton(id, img, this, unclickingButtons);
        }
        button.setX(xShift);
        unclickingButtons.add(button);
        group.addActor(button);
        xShift += paddingY + button.getWidth();

        return button;
    }

    /**
     * Same as addGradientEditorButton but leaves position and xShift alone, because the
     * constructor's wrap loop places the gradient buttons afterwards.
     */
    private GradientEditorButton addGradientEditorGradientButton(int id,
                                                                 String imagePath, Image img, Group group, Array<GradientEditorButton> unclickingButtons) {
        GradientEditorButton button;
        if (img == null) {
            button = new GradientEditorButton(id, imagePath, this, unclickingButtons);
        } else {
            button = new GradientEditorButton(id, img, this, unclickingButtons);
        }
        unclickingButtons.add(button);
        group.addActor(button);
        return button;
    }

    /**
     * Loads synchronously with linear filtering, sizes the image to gradientWidth and offsets it
     * by -(1448.2 - 1024) / 2 ≈ -212.1 on both axes so it is centered on the frame buffer, with
     * its origin at its center so setRotation turns it about the buffer's center.
     */
    private Image loadGradientImage(String path) {
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load(path, Texture.class, Util.getTextureParamLinear());
        myAssetManager.finishLoadingAsset(path);
        Image gimg = new Image(myAssetManager.get(path, Texture.class));
        gimg.setSize(gradientWidth, gradientWidth);
        gimg.setPosition(-(gradientWidth - imageWidth) * 0.5f, -(gradientWidth - imageWidth) * 0.5f);
        gimg.setOrigin(gimg.getWidth() * 0.5f, gimg.getHeight() * 0.5f);
        return gimg;
    }

    /**
     * Reads shader source text synchronously through the asset manager's Text type.
     */
    private String loadShaderFile(String path) {
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load(path, Text.class);
        myAssetManager.finishLoadingAsset(path);
        return myAssetManager.get(path, Text.class).getString();
    }

    /**
     * Ids become indices by subtracting their range base: color 102 gives 102 - 1 - 100 = 1,
     * gradient 12 gives 11; each setSelected clears its own list first, so one ring shows per
     * list.
     */
    public void setButtonSelected() {
        colorSelectingButtons.get(colorId - 1 - COLOR_MIN).setSelected();
        gradientSelectingButtons.get(gradientId - 1 + GRADIENT_MIN).setSelected();
    }

    /**
     * Sets the first slot to pink and the second to lime, refreshes both swatches and redraws.
     */
    protected void resetGradient() {
        set2ndColor(Color.LIME);
        set1stColor(Color.PINK);
        applyGradient(false);
    }

    /**
     * Copies the color into the field, then fills the shared pixmap and uploads it into the
     * swatch; fill and upload must follow setColor because both slots share one pixmap.
     */
    private void set1stColor(Color color) {
        color1st.set(color);
        pixmap.setColor(color1st);
        pixmap.fill();
        firstColorTexture.draw(pixmap, 0, 0);
    }

    private void set2ndColor(Color color) {
        color2nd.set(color);
        pixmap.setColor(color2nd);
        pixmap.fill();
        secondColorTexture.draw(pixmap, 0, 0);
    }

    /**
     * When changeColor is true, the tools' selected color goes into the slot colorId names before
     * drawing; any other colorId leaves both slots as they are.
     */
    public void applyGradient(boolean changeColor) {
        System.err.println("applyGradient ---> changeColor:" + changeColor);

        Image gradientImage;

        // Any id outside 2 to 12 falls to gradient 1.
        switch (this.gradientId) {
            case GRADIENT_2_ID:
                gradientImage = gradient2;
                break;
            case GRADIENT_3_ID:
                gradientImage = gradient3;
                break;
            case GRADIENT_4_ID:
                gradientImage = gradient4;
                break;
            case GRADIENT_5_ID:
                gradientImage = gradient5;
                break;
            case GRADIENT_6_ID:
                gradientImage = gradient6;
                break;
            case GRADIENT_7_ID:
                gradientImage = gradient7;
                break;
            case GRADIENT_8_ID:
                gradientImage = gradient8;
                break;
            case GRADIENT_9_ID:
                gradientImage = gradient9;
                break;
            case GRADIENT_10_ID:
                gradientImage = gradient10;
                break;
            case GRADIENT_11_ID:
                gradientImage = gradient11;
                break;
            case GRADIENT_12_ID:
                gradientImage = gradient12;
                break;
            case GRADIENT_1_ID:
            default:
                gradientImage = gradient1;
        }

        if (changeColor) {
            switch (colorId) {
                case COLOR_2_ID_2ND:
                    set2ndColor(ColorjuSymmetric.getTools().getSelectedColor());
                    break;
                case COLOR_1_ID_1ST:
                    set1stColor(ColorjuSymmetric.getTools().getSelectedColor());
                    break;
            }
        }

        float[] val = new float[3];
        // The image is drawn an extra 180 degrees past the user's rotation.
        gradientImage.setRotation(rotatedVal + 180);

        // Uniforms are set while the program is bound; GL keeps them in the program, so the batch,
        // which binds this same shader in begin, draws with them. color_a takes the first slot,
        // color_b the second.
        gradientShader.begin();
        val[0] = color1st.r;
        val[1] = color1st.g;
        val[2] = color1st.b;
        gradientShader.setUniform3fv("color_a", val, 0, 3);
        val[0] = color2nd.r;
        val[1] = color2nd.g;
        val[2] = color2nd.b;
        gradientShader.setUniform3fv("color_b", val, 0, 3);
        gradientShader.end();

        // Drawing inside the frame buffer puts the result in the texture that finalImage and
        // getTexture share; the batch ends before the frame buffer so its sprites are flushed into
        // it.
        frameBuffer.begin();
        spriteBatch.begin();
        gradientImage.draw(spriteBatch, 1);
        spriteBatch.end();
        frameBuffer.end();
    }

    /**
     * Single entry for every button: ids in the gradient range switch the image and redraw, ids in
     * the color range only pick the slot for the next applyGradient(true), and any other id
     * changes nothing; the selection rings are refreshed in every case.
     */
    public void setGradientId(int gradientId) {
        if (gradientId > GRADIENT_MIN && gradientId < GRADIENT_MAX) {
            this.gradientId = gradientId;
            applyGradient(false);
        } else if (gradientId > COLOR_MIN && gradientId < COLOR_MAX) {
            colorId = gradientId;
        }
        setButtonSelected();
    }

    /**
     * Returns the frame buffer's own texture, so later applyGradient calls change what holders of
     * it see.
     */
    public Texture getTexture() {
        return frameBuffer.getColorBufferTexture();
    }

    @Override
    public void dispose() {
        frameBuffer.dispose();
        spriteBatch.dispose();
        gradientShader.dispose();
        firstColorTexture.dispose();
        secondColorTexture.dispose();
        pixmap.dispose();
        rotateButton.dispose();
        rotateBackButton.dispose();
    }
}
