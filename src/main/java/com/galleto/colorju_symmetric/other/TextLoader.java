/*
 * Asynchronous libGDX loader for Text assets. loadAsync builds the Text from the file and keeps it
 * in the shared field. loadSync hands that object to the manager and clears the field. The single
 * field means one instance carries one pending result at a time. No dependencies are declared.
 */
package com.galleto.colorju_symmetric.other;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class TextLoader extends AsynchronousAssetLoader<Text, TextLoader.TextParameter> {

    public static class TextParameter extends AssetLoaderParameters<Text> {
    }

    /**
     * Carries the result from loadAsync to loadSync and is null between loads.
     */
    Text text;

    public TextLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextParameter parameter) {
        text = null;
        // Text is built in the asynchronous step, so file reading stays off loadSync.
        text = new Text(file);

    }

    @Override
    public Text loadSync(AssetManager manager, String fileName, FileHandle file, TextParameter parameter) {
        Text text = this.text;
        // Clearing the field stops the loader from keeping a reference to an asset the manager now
        // owns.
        this.text = null;
        return text;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextParameter parameter) {
        // Returning null tells the manager that no other assets must load first.
        return null;
    }
}
