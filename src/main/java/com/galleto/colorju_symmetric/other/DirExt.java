package com.galleto.colorju_symmetric.other;

import com.badlogic.gdx.files.FileHandle;

/**
 * pairs a file handle with its extension parsed as a number.
 */
public class DirExt {

    /**
     * Pairs a file handle with its extension parsed as an integer.
     */
    public FileHandle fileHandle;
    public Integer extensionNumber;

    public DirExt(FileHandle fileHandle) {
        this.fileHandle = fileHandle;
        // "img.3" gives 3; a non-numeric extension throws NumberFormatException.
        extensionNumber = Integer.valueOf(fileHandle.extension());
    }

}
