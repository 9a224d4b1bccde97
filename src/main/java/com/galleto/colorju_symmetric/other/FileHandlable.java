/*
 * Platform file operations: album folder lookup, saving a byte stream to an album file, permission
 * requests answered through a Callbackable, and media updates for file paths.
 */
package com.galleto.colorju_symmetric.other;

import java.io.ByteArrayOutputStream;
import java.io.File;

public interface FileHandlable {

    public File getAlbumStorageDir(String albumName);

    public void saveToAlbum(ByteArrayOutputStream bitmapOS, String toFile) throws Exception;

    public void takeExternalStoragePermissions(Callbackable callbackable);

    public void updateMedia(String[] files);
}
