/*
 * Builds the brush panel, laid out bottom to top: a scrollable grid of brush icons with a
 * selection frame, a faint separator, an opacity slider with a percent readout, and a size slider
 * with a preview square, all over a full-width background. Clicking an icon calls
 * Tools.setPickedToolToBrush with the current opacity, moves the frame onto that icon and asks
 * BrushButton to refresh its icon. Dragging a slider only moves its pointer and updates the local
 * opacity or size field. Tools is told of the new value only on release. changeSizeBar reads the
 * editing screen's width, so that screen must exist before a size change or a reset.
 */
package com.galleto.colorju_symmetric.buttons;

import static com.galleto.colorju_symmetric.screens.EditingScreen.UNIT_WIDTH;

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
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Util;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class BrushChooser extends Group implements Disposable {
    /**
     * Opacity stays within 0.05 to 1 and size within 0.5 to 3. Both start at 1.
     */
    private float opacity = 1, size = 1;
    private final BrushButton brushButton;
    private final Image selectionIndicator, opacityPointer;
    private final float opacityPointerMinX, opacityPointerMaxX;
    private final SuperLabel opacityLabel, opacityValLabel;
    private final Image sizePointer;
    private final float sizePointerMinX, sizePointerMaxX;
    private final float sizeM, sizeC;
    private final SuperLabel sizeLabel;
    private final Image brushSizeIndicator;
    private final float brushSizeIndicatorX, brushSizeIndicatorY;

    BrushChooser(BrushButton brushButton, float availableHeight) {
        this.brushButton = brushButton;
        float eachBrushWidth = UNIT_WIDTH * 0.8F;
        float totalWidth = Gdx.graphics.getWidth();
        // With a 1080 px screen and 100 px icons it is 10, and spaceX = (1080 - 1000) / 2 = 40.
        // The screen must be at least one icon wide, or the % below divides by zero.
        int iconsPerRow = (int) (totalWidth / eachBrushWidth);
        // Used as the empty band below and above the icon grid.
        float padding = Gdx.graphics.getWidth() * 0.02F;
        // spaceX centres the whole grid horizontally. gap separates the two sliders.
        float spaceX = (totalWidth - iconsPerRow * eachBrushWidth) * 0.5F, separatorHeight = UNIT_WIDTH * 0.04F, scrollHeight2ndPart = UNIT_WIDTH * 0.8F, gap = eachBrushWidth * 0.1F;
        Group actors = new Group();
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
        myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
        selectionIndicator = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("selected")));
        selectionIndicator.setSize(eachBrushWidth, eachBrushWidth);
        // The frame starts on the lowest, leftmost cell and stays there if the saved brush id
        // matches no icon. It is added before the icons, so it is drawn beneath them.
        selectionIndicator.setPosition(spaceX, padding);
        actors.addActor(selectionIndicator);
        int id = ColorjuSymmetric.getDataAccess().getBrushId();
        int lastBrush = ColorjuSymmetric.getTools().brushCount - 1;
        // y of the top row; rows are laid out from the top down
        float topRowY = (lastBrush - lastBrush % iconsPerRow) / iconsPerRow * eachBrushWidth;
        for (int i = 0; i < ColorjuSymmetric.getTools().brushCount; i++) {
            int column = i % iconsPerRow;
            // The same as i / iconsPerRow, since the remainder is subtracted first.
            int row = (i - column) / iconsPerRow;
            // As an example, with 10 per line and 23 brushes, topRowY is 2 icons high. Brush 12 is
            // row 1 at 1 icon, and the last line sits at 0.
            float heightOfThisRow = topRowY - eachBrushWidth * row;
            Image brushImageButton = new Image(ColorjuSymmetric.getTools().getBrushIcon(i));
            brushImageButton.setSize(eachBrushWidth, eachBrushWidth);
            brushImageButton.setPosition(column * eachBrushWidth + spaceX, heightOfThisRow + padding);
            actors.addActor(brushImageButton);
            {
                // A final copy of the loop index for the listener to capture, since i changes on
                // each pass.
                final int selectedBrushI = i;
                brushImageButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        ColorjuSymmetric.getTools().setPickedToolToBrush(selectedBrushI, opacity);
                        selectionIndicator.setPosition(brushImageButton.getX(), brushImageButton.getY());
                        brushButton.onBrushChoosed();
                    }
                });
            }
            // Puts the frame on the brush saved in the data store when the panel is built.
            if (i == id) {
                selectionIndicator.setPosition(brushImageButton.getX(), brushImageButton.getY());
            }
        }
        // Full content height, rows times icon size plus padding at both ends: 3 rows of 100 with
        // padding 20 gives 340.
        float actualHeight = padding * 2 + (topRowY + eachBrushWidth);
        // Height left for the grid once both sliders, the separator, the gap and half a toolbar
        // are taken out.
        float gridHeight = availableHeight - 2 * scrollHeight2ndPart - separatorHeight - gap - EditingScreen.toolBarHeight * 0.5F;
        // Rounds the available height down to whole icons, then adds half an icon. With gridHeight
        // 450 and 100 px icons this gives padding + 450, so the top visible row is cut through its
        // middle.
        float y = padding + gridHeight - gridHeight % eachBrushWidth + eachBrushWidth * 0.5F;
        // When the content is shorter, the pane is only as tall as the content.
        float scrollHeight = Math.min(y, actualHeight);
        ScrollPane scrollPane = Util.genScrollPane(actors, 0, null, totalWidth, scrollHeight, actualHeight, true);
        scrollPane.layout();
        this.addActor(scrollPane);
        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");
        TextureRegion region = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // One texel of the theme texture, stretched over the separator and tinted to 20% alpha.
        region.setRegion(3, 0, 1, 1);
        Image separator = new Image(region);
        separator.setColor(1, 1, 1, 0.2F);
        separator.setWidth(Gdx.graphics.getWidth());
        separator.setHeight(separatorHeight);
        // The separator sits right on top of the scroll pane.
        separator.setY(scrollHeight);
        this.addActor(separator);
        float opacityBarY = scrollHeight + UNIT_WIDTH * 0.3F;
        // Both sliders are half the screen wide, capped at 5 units.
        float opacityBarWidth = Math.min(Gdx.graphics.getWidth() * 0.5F, UNIT_WIDTH * 5F);
        float opacityBarMargin = UNIT_WIDTH * 0.5F;
        float opacityBarPadding = UNIT_WIDTH * 0.2F;
        Group opacityBar = new Group();
        opacityBar.setSize(opacityBarWidth, scrollHeight2ndPart);
        Image opacityBarBg = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("opacity_bar")));
        opacityBarBg.setSize(opacityBarWidth - opacityBarMargin * 2, scrollHeight2ndPart - opacityBarPadding * 2);
        // With UNIT_WIDTH 100 the track spans y 40 to 80 of the 80-high bar group, with 50 px side
        // margins.
        opacityBarBg.setPosition(opacityBarMargin, opacityBarPadding * 2);
        opacityBar.addActor(opacityBarBg);
        opacityPointer = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("color_pointer")));
        opacityPointer.setSize(opacityBarBg.getHeight() * 0.5F, opacityBarBg.getHeight());
        opacityPointer.setY(opacityBarBg.getY());
        // The pointer ignores touches, so they land on the track and reach the bar group's
        // listener in that group's coordinates, the same space as the min and max x.
        opacityPointer.setTouchable(Touchable.disabled);
        opacityBar.addActor(opacityPointer);
        opacityPointerMinX = opacityBarBg.getX();
        opacityPointerMaxX = opacityBarBg.getX() + opacityBarBg.getWidth();
        // Right-aligned, leaving two bar heights on the right for the readout and the preview.
        opacityBar.setPosition(Gdx.graphics.getWidth() - opacityBarWidth - scrollHeight2ndPart * 2, opacityBarY);
        opacityBar.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                changeOpacityBar(x);
                // Returning true makes this bar receive the drag and release events for the touch.
                return true;
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                changeOpacityBar(x);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                changeOpacityBar(x);
                // Tools hears the new opacity only on release. Drags update just the pointer and
                // readout.
                changeOpacity();
            }
        });
        this.addActor(opacityBar);
        int fontSize = (int) (scrollHeight2ndPart * 0.6F);
        opacityLabel = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("opacity"), fontSize, new Color(0xE1FFE8FF), null, 0);
        opacityLabel.setWidth(0);
        opacityLabel.setAlignment(Align.right);
        // Right-aligned at the bar's left x, so the caption ends where the bar starts.
        opacityLabel.setPosition(opacityBar.getX(), opacityBar.getY() + opacityBarPadding * 1.8F);
        this.addActor(opacityLabel);
        opacityValLabel = new SuperLabel("lang/Parisish.ttf", "01234567890%abc", fontSize, new Color(0xE1FFE8FF), null, 0);
        opacityValLabel.setWidth(0);
        opacityValLabel.setAlignment(Align.left);
        opacityValLabel.setPosition(opacityBar.getX() + opacityBar.getWidth(), opacityBar.getY() + opacityBarPadding * 1.8F);
        // Matches the starting opacity of 1.
        opacityValLabel.setText("100%");
        this.addActor(opacityValLabel);
        // The size bar sits one bar height plus a gap above the opacity bar.
        float yForSizeBar = opacityBarY + scrollHeight2ndPart + gap;
        Group sizeBar = new Group();
        sizeBar.setSize(opacityBarWidth, scrollHeight2ndPart);
        Image sizeBarBg = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("size_bar")));
        sizeBarBg.setSize(opacityBarWidth - opacityBarMargin * 2, scrollHeight2ndPart - opacityBarPadding * 2);
        sizeBarBg.setPosition(opacityBarMargin, opacityBarPadding * 2);
        sizeBar.addActor(sizeBarBg);
        sizePointer = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("color_pointer")));
        sizePointer.setSize(sizeBarBg.getHeight() * 0.5F, sizeBarBg.getHeight());
        sizePointer.setY(sizeBarBg.getY());
        sizePointer.setTouchable(Touchable.disabled);
        sizeBar.addActor(sizePointer);
        sizePointerMinX = sizeBarBg.getX();
        sizePointerMaxX = sizeBarBg.getX() + sizeBarBg.getWidth();
        // size = sizeM * x + sizeC maps the bar linearly from 0.5 (min x) to 3 (max x)
        sizeM = 2.5F / (sizePointerMaxX - sizePointerMinX);
        // With min x 50 and max x 450: sizeM = 2.5 / 400 = 0.00625, sizeC = 3 - 2.8125 = 0.1875,
        // so x = 50 gives 0.5.
        sizeC = 3 - sizeM * sizePointerMaxX;
        sizeBar.setPosition(Gdx.graphics.getWidth() - opacityBarWidth - scrollHeight2ndPart * 2, yForSizeBar);
        sizeBar.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                changeSizeBar(x);
                return true;
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                changeSizeBar(x);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                changeSizeBar(x);
                changeSize();
            }
        });
        this.addActor(sizeBar);
        sizeLabel = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("size"), fontSize, new Color(0xE1FFE8FF), null, 0);
        sizeLabel.setWidth(0);
        sizeLabel.setAlignment(Align.right);
        sizeLabel.setPosition(sizeBar.getX(), sizeBar.getY() + opacityBarPadding * 1.8F);
        this.addActor(sizeLabel);
        brushSizeIndicator = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("brush_size_indicator")));
        brushSizeIndicator.setTouchable(Touchable.disabled);
        brushSizeIndicator.setColor(1, 1, 1, 0.5F);
        brushSizeIndicatorX = sizeBar.getX() + sizeBar.getWidth() + opacityBarMargin;
        // Fixed centre for the preview, a margin to the right of the size bar at its vertical
        // middle.
        brushSizeIndicatorY = sizeBar.getY() + sizeBar.getHeight() * 0.5F + opacityBarPadding;
        // Index 0 places the preview under the sliders. The background added later at index 0 goes
        // under it.
        addActorAt(0, brushSizeIndicator);
        // The panel rests just above the toolbar. BrushButton reads this y as the panel's open
        // position.
        this.setPosition(0, EditingScreen.toolBarY + EditingScreen.toolBarHeight);
        // The panel ends half a toolbar height above the top of the size bar.
        this.setHeight(yForSizeBar + scrollHeight2ndPart + EditingScreen.toolBarHeight * 0.5F);

        TextureRegion backgroundRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // Another single texel of the theme texture, stretched over the whole panel.
        backgroundRegion.setRegion(0, 0, 1, 1);
        Image background = new Image(backgroundRegion);
        background.setSize(Gdx.graphics.getWidth(), getHeight());
        addActorAt(0, background);
    }

    /**
     * Resets size as well as opacity: opacity goes to the right end (1), and size goes to the x
     * where size is 1. With the numbers above that is (1 - 0.1875) / 0.00625 = 130. Both values
     * are pushed to Tools.
     */
    public void resetOpacity() {
        changeOpacityBar(opacityPointerMaxX);
        changeOpacity();
        changeSizeBar((1 - sizeC) / sizeM);
        changeSize();
    }

    private void changeOpacityBar(float x) {
        // Clamps x to the track, so touches past either end pin the value at its limit.
        x = Math.min(Math.max(x, opacityPointerMinX), opacityPointerMaxX);
        opacityPointer.setX(x - opacityPointer.getWidth() * 0.5F);
        // linear map: opacity is 0.05 at the minimum x and 1 at the maximum x
        float opacityM = 0.95F / (opacityPointerMaxX - opacityPointerMinX);
        float opacityC = 1 - opacityPointerMaxX * opacityM;
        // With min x 50 and max x 450: opacityM = 0.002375, opacityC = -0.06875, so x = 50 gives
        // 0.05 and x = 450 gives 1.
        opacity = opacityM * x + opacityC;
        // The int cast truncates, so 0.999 shows as 99%.
        opacityValLabel.setText(((int) (opacity * 100)) + "%");
    }

    private void changeOpacity() {
        System.err.println("Brush opacity:::" + opacity);
        // Sends the new opacity to Tools, which the release handler calls after the final pointer
        // update.
        ColorjuSymmetric.getTools().changeBrushOpacity(opacity);
    }

    public float getOpacity() {
        return opacity;
    }

    private void changeSizeBar(float x) {
        x = Math.min(Math.max(x, sizePointerMinX), sizePointerMaxX);
        sizePointer.setX(x - sizePointer.getWidth() * 0.5F);
        size = x * sizeM + sizeC;
        // The preview side is 5% of getEICWidth() per unit of size: with a width of 1000, size 1
        // gives 50 and size 3 gives 150.
        float previewSide = ColorjuSymmetric.getScreens().editingScreen.getEICWidth() * 0.05F * size;
        brushSizeIndicator.setSize(previewSide, previewSide);
        // Centres the preview on its fixed point, whatever its size.
        brushSizeIndicator.setPosition(brushSizeIndicatorX - brushSizeIndicator.getWidth() * 0.5F, brushSizeIndicatorY - brushSizeIndicator.getHeight() * 0.5F);
    }

    private void changeSize() {
        System.err.println("Brush size:::" + size);
        // Unlike changeOpacity, no value is passed to Tools here.
        ColorjuSymmetric.getTools().changeBrushSize();
    }

    public float getSize() {
        return size;
    }

    @Override
    public void dispose() {
        // Disposes the three labels this panel created.
        opacityLabel.dispose();
        opacityValLabel.dispose();
        sizeLabel.dispose();
    }
}
