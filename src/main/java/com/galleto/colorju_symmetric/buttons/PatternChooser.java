/*
 * Builds the panel that sits above the editing toolbar: a scrollable grid of pattern icons, with
 * an opacity slider and a size slider stacked above it. Clicking an icon picks that pattern with
 * the current opacity, moves the selection highlight onto the icon and calls the owning
 * PatternBucketButton's onPatternChoosed. Dragging a slider updates its pointer, the stored value
 * and the on-screen feedback right away, but the tools object receives the value only on touch-up.
 * resetOpacity puts both sliders back to full opacity and size 1.8 and pushes both values.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Util;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class PatternChooser extends Group implements Disposable {

    /**
     * Starts at 1, which matches the opacity slider's right end and the initial "100%" text.
     */
    private float opacity = 1f;
    private final PatternBucketButton patternButton;
    private final Image selectionIndicator;
    private final Image opacityPointer;
    /**
     * Slider limits in the opacity group's local coordinates, the same space as the x that its
     * listener receives.
     */
    private final float opacityPointerMinX, opacityPointerMaxX;
    private final SuperLabel opacityLabel, opacityValLabel;
    private float size = 1.8f;
    private final Image sizePointer;
    private final float sizePointerMinX, sizePointerMaxX;
    /**
     * Slope and intercept of the linear map from size-slider x to pattern size.
     */
    private final float sizeM, sizeC;
    private final SuperLabel sizeLabel;
    private final Image patternSizeIndicator;
    private final float patternSizeIndicatorX, patternSizeIndicatorY;

    PatternChooser(PatternBucketButton patternButton, float toolbarHeight) {
        this.patternButton = patternButton;
        float buttonSize = EditingScreen.UNIT_WIDTH * 0.8f;
        // The spacing between icons adds a 10% gap to each icon's size.
        float buttonDifferenceStep = buttonSize * 1.1f;

        float screenWidth = Gdx.graphics.getWidth();

        // Whole steps that fit across the screen, rounded down. For example, width 1080 with a
        // step of 110 gives 9. The grid math divides by this count, so the screen must be at least
        // one step wide.
        int buttonsPerRow = (int) (screenWidth/buttonDifferenceStep);
        float pad = Gdx.graphics.getWidth() * 0.02f,
                startX =(screenWidth - ((int) (screenWidth/buttonSize)) * buttonSize) * 0.5f,
                opacityBarHeight = 0.8f * EditingScreen.UNIT_WIDTH, separatorHeight = EditingScreen.UNIT_WIDTH * 0.04f,
                sizeGroupBarHeight = EditingScreen.toolBarHeight * 0.5f, gap = buttonSize*0.1f;

        Group patternGroup = new Group();

        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        // Loads synchronously so that the get below returns the atlas at once.
        myAssetManager.finishLoadingAsset("buttons/buttons.atlas");

        TextureAtlas atlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);

        selectionIndicator = new Image(new TextureRegionDrawable(atlas.findRegion("selected")));
        selectionIndicator.setSize(buttonSize, buttonSize);
        selectionIndicator.setPosition(startX, pad);
        patternGroup.addActor(selectionIndicator);

        // The saved pattern id, used only to place the selection highlight at first.
        int selectedPattern = ColorjuSymmetric.getDataAccess().getPatternID();

        TextureRegion gradientCircleRegion = new TextureRegion(atlas.findRegion("gradient_circle"));

        int patternsCount = ColorjuSymmetric.getTools().patternsCount;
        // The y of the top row equals the last pattern's row index times the step, using integer
        // division. For example, 20 patterns at 9 per row give (19 - 1) / 9 = 2, so y = 220 for a
        // step of 110. Index 0 then sits at the top and the last row sits at y 0.
        float lastRowY =  ((patternsCount - 1 - (patternsCount - 1)%buttonsPerRow)/buttonsPerRow) * buttonDifferenceStep;
        Array<Image> patternsButtons = new Array<>();
        for (int i = 0; i < patternsCount; i++) {
            int patX = i%buttonsPerRow;
            // (i - patX) / buttonsPerRow is the exact row index of i, counted downwards from
            // lastRowY.
            float y = lastRowY - ((i - patX)/ buttonsPerRow) * buttonDifferenceStep;
            Image patternImageButton = new Image(ColorjuSymmetric.getTools().getPatternIcon(i));
            patternImageButton.setColor(1,1,1, 0.7f);
            patternImageButton.setSize(buttonSize, buttonSize);
            patternImageButton.setPosition(startX + patX * buttonDifferenceStep, pad + y);
            patternGroup.addActor(patternImageButton);
            // A final copy of the index for the click listener to capture.
            final int selectedPat = i;

            patternImageButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Passes the slider's current opacity so the new pattern uses it straight
                    // away.
                    ColorjuSymmetric.getTools().setPickedToolToPattern(selectedPat, opacity);
                    selectionIndicator.setPosition(patternImageButton.getX(), patternImageButton.getY());
                    patternButton.onPatternChoosed();
                }
            });

            // If the saved id matches no index, the highlight stays at its initial spot, the first
            // cell of the bottom row.
            if(i == selectedPattern) selectionIndicator.setPosition(patternImageButton.getX(), patternImageButton.getY());

            patternsButtons.add(patternImageButton);
        }
        // Rings are added after all icons so they draw on top of them. Each ring is 1% larger on
        // every side.
        for (Image button : patternsButtons) {
            float increase = buttonSize * 0.01f;
            Image ring = new Image(gradientCircleRegion);
            ring.setPosition(button.getX() - increase, button.getY() - increase);
            float ringSize = buttonSize + increase * 2;
            ring.setSize(ringSize, ringSize);
            // The ring is not touchable, so clicks pass through it to the icon underneath.
            ring.setTouchable(Touchable.disabled);
            patternGroup.addActor(ring);

        }

        float totalPatternsHeight = (lastRowY + buttonSize + pad * 2);
        // The toolbar height left for the grid after room for two opacity-bar heights, the
        // separator, the gap and the size group's extra height.
        float availableToolbarHeight = toolbarHeight - opacityBarHeight * 2f - separatorHeight - gap - sizeGroupBarHeight;

        // Rounds the free height down to whole rows and adds half a row, so a partly visible row
        // shows that the grid scrolls. For example, 500 free with a step of 110 gives 440 + 55 =
        // 495, plus pad.
        float minScrollHeight = pad + availableToolbarHeight - (availableToolbarHeight % buttonDifferenceStep) + buttonDifferenceStep * 0.5f;
        // Never taller than the content, so short grids don't leave empty space.
        minScrollHeight = Math.min(minScrollHeight, totalPatternsHeight);
        ScrollPane patternsScrollPane = Util.genScrollPane(patternGroup, 0, null, screenWidth, minScrollHeight,
                totalPatternsHeight, true);
        patternsScrollPane.layout();
        addActor(patternsScrollPane);

        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");
        TextureRegion separatorLine = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // A 1x1 texel of the theme texture, stretched into a solid line.
        separatorLine.setRegion(3, 0, 1, 1);

        Image separatorLineImage = new Image(separatorLine);
        separatorLineImage.setColor(1,1,1, 0.2f);
        separatorLineImage.setWidth(Gdx.graphics.getWidth());
        separatorLineImage.setHeight(separatorHeight);
        // The separator lies directly on top of the scroll pane.
        separatorLineImage.setY(minScrollHeight);
        addActor(separatorLineImage);

        float opacityCtrlY = minScrollHeight + separatorLineImage.getHeight();

        // The bar is half the screen width, capped at 5 units.
        float opacityBarWidth = Math.min(Gdx.graphics.getWidth() * 0.5f, EditingScreen.UNIT_WIDTH * 5f),
                opacityGroupPad = EditingScreen.UNIT_WIDTH * 0.5f, labelsPerPad = EditingScreen.UNIT_WIDTH * 0.2f;

        Group opacityGroup = new Group();
        opacityGroup.setSize(opacityBarWidth, opacityBarHeight);


        Image opacityBack = new Image(new TextureRegionDrawable(atlas.findRegion("opacity_bar")));
        opacityBack.setSize(opacityBarWidth - opacityGroupPad * 2, opacityBarHeight - labelsPerPad * 2);
        // Inset horizontally by opacityGroupPad and raised by twice labelsPerPad, so the bar's top
        // meets the group's top.
        opacityBack.setPosition(opacityGroupPad, labelsPerPad * 2);
        opacityGroup.addActor(opacityBack);

        opacityPointer = new Image(new TextureRegionDrawable(atlas.findRegion("color_pointer")));
        opacityPointer.setSize(opacityBack.getHeight() * 0.5f, opacityBack.getHeight());
        opacityPointer.setY(opacityBack.getY());
        // Not touchable, so touches reach the group's listener.
        opacityPointer.setTouchable(Touchable.disabled);
        opacityGroup.addActor(opacityPointer);


        opacityPointerMinX = opacityBack.getX();
        opacityPointerMaxX = opacityBack.getX() + opacityBack.getWidth();



        // Right-aligned, leaving two bar heights of margin at the right edge.
        opacityGroup.setPosition(Gdx.graphics.getWidth()- opacityBarWidth - opacityBarHeight * 2f, opacityCtrlY);
        opacityGroup.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                changeOpacityBar(x);
                // Returning true claims the touch, so drag and touch-up events follow.
                return true;
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                changeOpacityBar(x);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                changeOpacityBar(x);
                // The tools object is updated only on release, not on every drag step.
                changeOpacity();
            }
        });
        addActor(opacityGroup);

        int labelsSize = (int) (opacityBarHeight * 0.6f);

        opacityLabel = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer()
                .getLocalizedString("opacity"), labelsSize, new Color(0xE1FFE8FF), null, 0);
        // Zero width with right alignment makes the text end at the group's left edge; the value
        // label below starts at the group's right edge.
        opacityLabel.setWidth(0);
        opacityLabel.setAlignment(Align.right);
        opacityLabel.setPosition(opacityGroup.getX(), opacityGroup.getY() + 1.8f* labelsPerPad);

        addActor(opacityLabel);

        opacityValLabel = new SuperLabel("lang/Parisish.ttf", "01234567890%abc", labelsSize, new Color(0xE1FFE8FF),
                null, 0);
        opacityValLabel.setWidth(0);
        opacityValLabel.setAlignment(Align.left);
        opacityValLabel.setPosition(opacityGroup.getX() + opacityGroup.getWidth(), opacityGroup.getY() + 1.8f* labelsPerPad);
        // Matches the initial opacity of 1.
        opacityValLabel.setText("100%");
        addActor(opacityValLabel);

        // The size slider is stacked one bar height plus the gap above the opacity slider.
        float sizeGroupY = opacityCtrlY + opacityBarHeight + gap;
        Group sizeGroup = new Group();
        sizeGroup.setSize(opacityBarWidth, opacityBarHeight);

        Image sizeBack = new Image(new TextureRegionDrawable(atlas.findRegion("size_bar")));
        sizeBack.setSize(opacityBarWidth - opacityGroupPad * 2, opacityBarHeight - labelsPerPad * 2);
        sizeBack.setPosition(opacityGroupPad, labelsPerPad * 2);
        sizeGroup.addActor(sizeBack);

        sizePointer = new Image(new TextureRegionDrawable(atlas.findRegion("color_pointer")));
        sizePointer.setSize(sizeBack.getHeight() * 0.5f, sizeBack.getHeight());
        sizePointer.setY(sizeBack.getY());
        sizePointer.setTouchable(Touchable.disabled);
        sizeGroup.addActor(sizePointer);


        sizePointerMinX = sizeBack.getX();
        sizePointerMaxX = sizeBack.getX() + sizeBack.getWidth();

        // Maps the bar linearly so that its right end gives size 3
        sizeM = 2.5f/(sizePointerMaxX - sizePointerMinX);
        // With the 2.5 slope, the left end gives 3 - 2.5 = 0.5. For example, limits 50..450 give
        // sizeM = 0.00625, sizeC = 0.1875, and x = 50 maps to 0.5.
        sizeC = 3 - sizeM * sizePointerMaxX;

        sizeGroup.setPosition(Gdx.graphics.getWidth()- opacityBarWidth - opacityBarHeight * 2f, sizeGroupY);
        sizeGroup.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                changeSizeBar(x);
                return true;
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                changeSizeBar(x);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                changeSizeBar(x);
                changeSize();
            }
        });
        addActor(sizeGroup);

        sizeLabel = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer()
                .getLocalizedString("size"), labelsSize, new Color(0xE1FFE8FF), null, 0);
        sizeLabel.setWidth(0);
        sizeLabel.setAlignment(Align.right);
        sizeLabel.setPosition(sizeGroup.getX(), sizeGroup.getY() + 1.8f* labelsPerPad);

        addActor(sizeLabel);

        patternSizeIndicator = new Image(new TextureRegionDrawable(atlas.findRegion("brush_size_indicator")));
        patternSizeIndicator.setTouchable(Touchable.disabled);
        patternSizeIndicator.setColor(1,1,1,0.5f);

        patternSizeIndicatorX = sizeGroup.getX() + sizeGroup.getWidth() + opacityGroupPad;
        // The indicator is centred to the right of the size group. Its y equals the vertical
        // centre of the size bar, since the bar spans from 2 * labelsPerPad to the group's top.
        patternSizeIndicatorY = sizeGroup.getY() + sizeGroup.getHeight() * 0.5f + labelsPerPad;

        // Placed first so it draws behind the controls. Only changeSizeBar gives it its position
        // and size.
        addActorAt(0,patternSizeIndicator);

        setPosition(0, EditingScreen.toolBarY + EditingScreen.toolBarHeight);
        // The panel's height reaches the top of the size group plus sizeGroupBarHeight.
        setHeight(sizeGroupY + opacityBarHeight + sizeGroupBarHeight);
        TextureRegion separator = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        separator.setRegion(0, 0, 1, 1);
        Image backgroundImage = new Image(separator);
        backgroundImage.setSize(Gdx.graphics.getWidth(), getHeight());

        // Inserted at index 0 after the indicator, so the background draws under everything.
        addActorAt(0, backgroundImage);

    }
    /**
     * Also resets size, by inverting the size map: x = (1.8 - sizeC) / sizeM, which is 258 with
     * the sample numbers above. Both values are pushed to the tools object.
     */
    public void resetOpacity() {
        changeOpacityBar(opacityPointerMaxX);
        changeOpacity();
        changeSizeBar((1.8f - sizeC)/sizeM);
        changeSize();
    }
    private void changeOpacityBar(float x) {
        // Clamps the touch to the bar, so drags past either end stick at that end.
        float xx = Math.min(Math.max(x,opacityPointerMinX), opacityPointerMaxX);
        opacityPointer.setX(xx - opacityPointer.getWidth() * 0.5f);
        // Linear map: right end gives 1, left end gives 0.05
        float opaM = 0.95f / (opacityPointerMaxX - opacityPointerMinX);
        opacity = opaM * xx + (1 - opacityPointerMaxX * opaM);
        // The percentage is truncated, not rounded: 0.999 shows as 99% and the minimum 0.05 as 5%.
        opacityValLabel.setText((int)(opacity * 100) + "%");
    }

    private void changeOpacity() {
        System.err.println("Pattern opacity:::" + opacity);
        ColorjuSymmetric.getTools().changePatternOpacity(opacity);
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Clamps x, centres the pointer, maps x to size and resizes the preview circle.
     */
    private void changeSizeBar(float x) {
        float xx = Math.min(Math.max(x,sizePointerMinX), sizePointerMaxX);
        sizePointer.setX(xx - sizePointer.getWidth() * 0.5f);
        size = sizeM * xx + sizeC;

        // The preview side is 5% of the width returned by getEICWidth, scaled by size. Sizes 0.5
        // to 3 give 2.5% to 15% of that width.
        float patIndSize = ColorjuSymmetric.getScreens().editingScreen.getEICWidth() * 0.05f * size;
        patternSizeIndicator.setSize(patIndSize, patIndSize);
        // Kept centred on a fixed point, so it grows and shrinks in place.
        patternSizeIndicator.setPosition(patternSizeIndicatorX - patternSizeIndicator.getWidth() * 0.5f,
                patternSizeIndicatorY - patternSizeIndicator.getHeight() * 0.5f);
    }

    private void changeSize() {
        System.err.println("Pattern size:::" + size);
        ColorjuSymmetric.getTools().changePatternSize(size);
    }

    public float getSize() {
        return size;
    }

    @Override
    public void dispose() {
        // Disposes only the three labels made here; the atlas and theme texture came from the
        // asset manager.
        opacityLabel.dispose();
        opacityValLabel.dispose();
        sizeLabel.dispose();
    }
}
