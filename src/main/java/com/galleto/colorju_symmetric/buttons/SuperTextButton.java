/*
 * Makes a text button whose font is generated per button from a FreeType file held by the shared
 * asset manager and, when an atlas path is given, whose up and hover backgrounds come from two
 * atlas regions. Every constructor ends in the ten-argument one, which may build the font from a
 * wider character set than the shown text. Clicks reach the subclass's onClick after the library's
 * own handling, and dispose frees the font this button owns.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;

public abstract class SuperTextButton extends TextButton implements Disposable {

    public SuperTextButton(String fontPath, String characters, String atlasPath, String imageOriName, String imageOnName, int fontSize, Color fontColor, Color edgeColor, float edgeWidth) {
        // Uses characters as both the glyph set and the shown text.
        this(fontPath, characters, characters, atlasPath, imageOriName, imageOnName, fontSize, fontColor, edgeColor, edgeWidth);
    }

    public SuperTextButton(String fontName, String text, int fontSize, Color fontColor, Color edgeColor, float edgeWidth) {
        // A null atlas path skips the background drawables, leaving only text.
        this(fontName, text, text, null, null, null, fontSize, fontColor, edgeColor, edgeWidth);
    }

    public SuperTextButton(String fontPath, String characters, String text, String atlasPath, String imageOriName, String imageOnName, int fontSize, Color fontColor, Color edgeColor, float edgeWidth) {
        // The style comes from a static method because no instance code can run before super; the
        // ImageTextButtonStyle it returns is a TextButtonStyle, so TextButton accepts it.
        super(text, getImageButtonStyle(fontPath, characters, fontSize, fontColor, edgeColor, edgeWidth));
        if (atlasPath != null) {
            MyAssetManager assets = ColorjuSymmetric.getMyAssetManager();
            assets.load(atlasPath, TextureAtlas.class);
            assets.finishLoadingAsset(atlasPath);
            TextureAtlas atlas = assets.get(atlasPath, TextureAtlas.class);

            TextureRegionDrawable upDrawable = new TextureRegionDrawable(atlas.findRegion(imageOriName));
            TextureRegionDrawable overDrawable = new TextureRegionDrawable(atlas.findRegion(imageOnName));

            getStyle().up = upDrawable;
            // over is shown while the pointer hovers the button and up otherwise; no down drawable
            // is set.
            getStyle().over = overDrawable;
        }

        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClick();
            }
        };
        addListener(clickListener);
    }

    public static ImageTextButton.ImageTextButtonStyle getImageButtonStyle(String fontPath, String text, int size, Color fontColor, Color edgeColor, float edgeWidth) {
        ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();

        MyAssetManager assets = ColorjuSymmetric.getMyAssetManager();
        assets.load(fontPath, FreeTypeFontGenerator.class);
        assets.finishLoadingAsset(fontPath);
        FreeTypeFontGenerator generator = assets.get(fontPath, FreeTypeFontGenerator.class);
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Only these characters get glyphs, so characters must cover every letter the button will
        // show.
        parameter.characters = text;
        parameter.size = size;
        parameter.color = fontColor;

        // Unlike SuperLabel, only a positive edgeWidth adds an outline.
        if (edgeWidth > 0) {
            parameter.borderColor = edgeColor;
            parameter.borderWidth = edgeWidth;
        }

        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        style.font = generator.generateFont(parameter);
        return style;
    }

    @Override
    public void dispose() {
        this.getStyle().font.dispose();
    }

    public abstract void onClick();
}
