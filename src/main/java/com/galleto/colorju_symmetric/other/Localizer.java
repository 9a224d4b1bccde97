/*
 * Loads the "lang/MyBundle" i18n bundle once for the fixed English locale and looks up strings by
 * key. It also supplies the path of the TTF font file.
 */
package com.galleto.colorju_symmetric.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

public class Localizer {
    private final FileHandle baseFileHandle;

    private I18NBundle myBundle;

    private final String fontFile;

    public Localizer() {

        baseFileHandle = Gdx.files.internal("lang/MyBundle");

        // The locale is fixed to English, so the device language is not consulted.
        myBundle = I18NBundle.createBundle(baseFileHandle, new Locale("en"));

        this.fontFile = "lang/SouciSansNF.ttf";
    }

    public String getLocalizedString(String stringName) {
        return myBundle.get(stringName);
    }

    public String getFontFile() {
        return fontFile;
    }
}
