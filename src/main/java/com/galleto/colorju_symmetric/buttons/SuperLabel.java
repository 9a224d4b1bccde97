/*
 * Makes a label whose font is generated at construction from a FreeType font file held by the
 * shared asset manager, with glyphs only for the initial text, in a given color and with an
 * optional outline; the label owns that font and frees it in dispose.
 */
package com.galleto.colorju_symmetric.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;

public class SuperLabel extends Label implements Disposable {
    public SuperLabel(String fontName, String text, int fontSize, Color color, Color edgeColor, float edgeWidth) {
        super(text, getLabelStyle(fontName, text, fontSize, color, edgeColor, edgeWidth));
    }

    protected static Label.LabelStyle getLabelStyle(String fontPath, String text, int size, Color color, Color edgeColor, float edgeWidth) {
        LabelStyle style = new LabelStyle();
        // The color is baked into the glyphs through parameter.color, so a white fontColor leaves
        // them untinted.
        style.fontColor = Color.WHITE;

        MyAssetManager assets = ColorjuSymmetric.getMyAssetManager();
        assets.load(fontPath, FreeTypeFontGenerator.class);
        assets.finishLoadingAsset(fontPath);
        FreeTypeFontGenerator generator = assets.get(fontPath, FreeTypeFontGenerator.class);
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Only these characters get glyphs; text set later with other characters will lack them.
        parameter.characters = text;
        parameter.size = size;
        parameter.color = color;


        // With zero edgeWidth no outline is added and edgeColor is ignored.
        if (edgeWidth != 0) {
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
}
