/*
 * Static UI helpers. They build linear texture parameters, attach looping pulse or stretch actions
 * to buttons, and build horizontal or vertical ScrollPanes. The vertical builder can skin its knob
 * and track from one texture, loaded synchronously through the shared asset manager.
 */
package com.galleto.colorju_symmetric.other;

import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;

public class Util {

    /**
     * A new object on each call, so callers may change it freely; linear min and mag filters
     * without mipmaps.
     */
    public static TextureLoader.TextureParameter getTextureParamLinear() {
        TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.genMipMaps = false;

        return parameter;
    }

    /**
     * a simple animation for button
     *
     * @param button the button
     */
    public static void addPulseAnimation(final Button button) {
        // The centered origin makes scale and rotation pivot on the button's middle, and
        // setTransform(true) makes a Group apply them when drawing.
        button.setOrigin(button.getWidth() / 2f, button.getHeight() / 2f);
        button.setTransform(true);
        // MathUtils.random runs once while the action is built, so each button gets a fixed offset
        // between 0 and 1 second. Every cycle then lasts that offset plus 2 seconds, which keeps
        // several buttons out of step.
        button.addAction(Actions.forever(Actions.sequence(
                Actions.delay(MathUtils.random(0f, 1f)),
                Actions.scaleTo(1.2f, 1.2f, 1f),
                Actions.scaleTo(1.0f, 1.0f, 1f)
        )));
        button.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button1) {
                // Each touch down adds a 0.3-second wiggle, 0.1 seconds per rotation step, while
                // the pulse keeps running.
                button.addAction(Actions.sequence(
                        Actions.rotateTo(10, 0.1f),
                        Actions.rotateTo(-10, 0.1f),
                        Actions.rotateTo(0, 0.1f)
                ));
                // The base InputListener returns false, so this listener does not claim the touch,
                // and other listeners such as click handlers still get it.
                return super.touchDown(event, x, y, pointer, button1);
            }
        });
    }

    /**
     * another simple animation for button
     *
     * @param button the button
     */
    public static void setStretchAnimation(Button button) {
        // Same timing as the pulse, but only the x scale changes, so the button stretches
        // sideways.
        button.setOrigin(button.getWidth() / 2f, button.getHeight() / 2f);
        button.setTransform(true);
        button.addAction(Actions.forever(Actions.sequence(
                Actions.delay(MathUtils.random(0f, 1f)),
                Actions.scaleTo(1.2f, 1.0f, 1f),
                Actions.scaleTo(1.0f, 1.0f, 1f)
        )));
    }

    public static final ScrollPane genHorizontalScrollPane(Group scrollPaneGroup, float scrollPaneWidth,
                                                           float scrollPaneHeight, float scrollPaneGroupWidth,
                                                           boolean hScrollOverScroll) {
        // The content group's width sets how far the pane can scroll; the group must be wider than
        // scrollPaneWidth for any scrolling to happen.
        scrollPaneGroup.setWidth(scrollPaneGroupWidth);

        // An empty style has no scroll bar drawables, so no bar is drawn.
        ScrollPane scrollPane = new ScrollPane(scrollPaneGroup, new ScrollPane.ScrollPaneStyle());
        scrollPane.setVariableSizeKnobs(false);
        // Overscroll can only be turned on for the horizontal axis; vertical overscroll is always
        // off.
        scrollPane.setOverscroll(hScrollOverScroll, false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setWidth(scrollPaneWidth);
        scrollPane.setHeight(scrollPaneHeight);

        return scrollPane;
    }

    public static final ScrollPane genScrollPane(Group scrollPaneGroup, float scrollPaneKnobWidth,
                                                 String scrollPaneTextureName,
                                                 float scrollPaneWidth, float scrollPaneHeight,
                                                 float scrollPaneGroupHeight, boolean scrollPaneOverScroll) {
        scrollPaneGroup.setHeight(scrollPaneGroupHeight);
        ScrollPane scrollPane;
        // A knob width of exactly 0 chooses an empty style and skips loading the texture.
        if (scrollPaneKnobWidth != 0) {
            MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
            // Loaded with default texture parameters, not the linear ones from
            // getTextureParamLinear.
            myAssetManager.load(scrollPaneTextureName, Texture.class);
            myAssetManager.finishLoadingAsset(scrollPaneTextureName);
            Texture texture = myAssetManager.get(scrollPaneTextureName, Texture.class);
            // The texture is read as two halves, knob on the left and track on the right. A 32-px
            // wide texture gives bgWidth 16.
            float bgWidth = texture.getWidth() * 0.5f;
            scrollPane = new ScrollPane(scrollPaneGroup, getScrollPaneStyle(texture, bgWidth,
                    scrollPaneKnobWidth));
        } else {
            scrollPane = new ScrollPane(scrollPaneGroup, getScrollPaneStyle(null, 0f, 0f));
        }

        scrollPane.setVariableSizeKnobs(false);
        scrollPane.setOverscroll(false, scrollPaneOverScroll);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setWidth(scrollPaneWidth);
        scrollPane.setHeight(scrollPaneHeight);

        return scrollPane;
    }

    private static ScrollPane.ScrollPaneStyle getScrollPaneStyle(Texture texture, float bgWidth, float knobWidth) {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        if (texture != null) {

            // Truncation: a 33-px texture gives bgWidth 16.5 and w 16.
            int w = (int) bgWidth;

            // Takes the top 64 pixel rows. Zero borders stretch the whole region, and the x scale
            // is knobWidth/bgWidth; a knob of 8 with bgWidth 16 scales by 0.5.
            NinePatch knobNinePatch = new NinePatch(new TextureRegion(texture, 0, 0, w, 64), 0, 0, 0, 0);
            knobNinePatch.scale(knobWidth / bgWidth, 1f);
            style.vScrollKnob = new NinePatchDrawable(knobNinePatch);

            // The track starts at x = w and uses the same horizontal factor, so knob and track
            // keep equal widths.
            NinePatch bgNinePatch = new NinePatch(new TextureRegion(texture, w, 0, w, 64), 0, 0, 0, 0);
            bgNinePatch.scale(knobWidth / bgWidth, 1f);
            style.vScroll = new NinePatchDrawable(bgNinePatch);
        }

        return style;
    }
}
