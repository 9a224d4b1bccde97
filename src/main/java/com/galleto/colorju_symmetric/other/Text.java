package com.galleto.colorju_symmetric.other;

import com.badlogic.gdx.files.FileHandle;

/**
 * The whole text of one file, read when it is made.
 */
public class Text {
    private final String string;

    public Text(FileHandle file) {
        string = file.readString("UTF-8");
    }

    public String getString() {
        return string;
    }
}
