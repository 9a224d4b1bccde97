/*
 * Android implementation of FileHandlable. It requests storage permissions, writes PNG images into
 * the shared image collection through MediaStore, and asks the media scanner to index them. It can
 * also return a folder under the public pictures directory. The permission flow has two parts:
 * takeExternalStoragePermissions stores a callback and either runs it at once or starts a request.
 * AndroidLauncher then forwards a granted result to onPermissionGranted, which runs the stored
 * callback.
 */
package com.galleto.colorju_symmetric;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galleto.colorju_symmetric.other.Callbackable;
import com.galleto.colorju_symmetric.other.FileHandlable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

public class FileHandler implements FileHandlable {
    private final AndroidLauncher androidLauncher;

    FileHandler(AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
    }

    private Callbackable callbackable;
    /**
     * AndroidLauncher.onRequestPermissionsResult switches on this code to route the result back
     * here.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE = 1001;

    @Override
    public void takeExternalStoragePermissions(Callbackable callbackable) {
        // Stored before the check so onPermissionGranted can call it now or from the later
        // permission result. A second call replaces the pending callback.
        this.callbackable = callbackable;
        if (ContextCompat.checkSelfPermission(androidLauncher,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(androidLauncher,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            // The result is delivered to AndroidLauncher.onRequestPermissionsResult.
            ActivityCompat.requestPermissions(androidLauncher,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Called directly when both permissions are already held, or later from AndroidLauncher. It
     * runs the callback stored by the latest takeExternalStoragePermissions call.
     */
    public void onPermissionGranted() {
        callbackable.callbackOnExternalStoragePermissionGranted();
    }

    @Override
    public void saveToAlbum(final ByteArrayOutputStream baos, final String fileName) throws Exception {
        // The bytes are decoded to a Bitmap and encoded again as PNG below, so the input can be in
        // any format BitmapFactory can decode.
        final byte[] imgBytes = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds; for example, 5,000 ms
        // becomes 5 after the division.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

        // insert creates the media row and returns its content Uri; the stream opened next writes
        // the image data into that entry.
        Uri uri = androidLauncher.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream outputStream = androidLauncher.getContentResolver().openOutputStream(uri);
        try {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }finally {
            // Being in finally, the stream is closed and the scan is requested even if compress
            // throws; the exception still reaches the caller.
            outputStream.close();
            updateMedia(new String[]{uri.getPath()});
        }
    }

    @Override
    public void updateMedia(String[] files) {
        // The scan runs asynchronously and its completion listener does nothing, so this method
        // returns before the scan ends.
        MediaScannerConnection.scanFile(androidLauncher, files, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    @Override
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also creates any missing parent directories. The File is returned whether or not
        // creation succeeded.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
