/*
 * AssetManager that adds loaders for Text and FreeTypeFontGenerator, both resolving paths as
 * internal files. MySprite and Util load their textures through the instance returned by
 * ColorjuSymmetric.getMyAssetManager.
 */
package com.galleto.colorju_symmetric.other;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;

public class MyAssetManager extends AssetManager{
    public MyAssetManager() {
        setLoader(Text.class, new TextLoader(new InternalFileHandleResolver()));
        setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(new InternalFileHandleResolver()));
    }
}
