/*
 * Connects sharing and social links to Android intents. share decodes the image bytes into a
 * bitmap, deletes any MediaStore image with the same display name and inserts a new entry. It then
 * writes the bitmap as PNG through the content resolver, asks the media scanner to index it and
 * opens a share chooser for the new content URI. shareAPI19 skips MediaStore and shares a file URI
 * directly. The other methods open a profile in the Instagram or Facebook app and fall back to a
 * web URL when the app intent fails.
 */
package com.galleto.colorju_symmetric;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.galleto.colorju_symmetric.other.Shareable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

public class Share implements Shareable {
    private final AndroidLauncher androidLauncher;

    Share(AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
    }

    @Override
    public void share(ByteArrayOutputStream outStream, String fileName) throws Exception{
        byte[] byteArray = outStream.toByteArray();
        Bitmap bitmap =BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        String[] projection = {MediaStore.Images.Media._ID};
        // Match on the display name
        Cursor c = androidLauncher.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{fileName}, null);
        try
        {
            // Only the first row matching the display name is deleted, so sharing the same
            // fileName again replaces the earlier image instead of leaving both. Failures here are
            // swallowed and the insert still runs.
            if (c.getCount() > 0) // entry exists for id
            {

                c.moveToFirst();
                final int colIndex = c.getColumnIndex(MediaStore.Images.Media._ID);
                int id = c.getInt(colIndex);
                // delete the file using the id
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                androidLauncher.getContentResolver().delete(uri, null, null);
            }
        }
        catch (Exception e) {
            //do nothing if unable to delete previous files
        } finally {
            // The cursor is closed whether or not the delete succeeded.
            c.close();
        }
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATE_ADDED is stored in seconds while DATE_TAKEN is in milliseconds; for example 5,000
        // ms becomes 5.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

        Uri uri = androidLauncher.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        OutputStream out = androidLauncher.getContentResolver().openOutputStream(uri);

        try {

            // The quality argument has no effect for the lossless PNG format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } finally {

            // The stream is closed and the scan requested even if compress throws. The exception
            // still propagates, so no share intent is sent.
            out.close();

            updateMedia(new String[]{uri.getPath()});

        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The content URI returned by insert is passed as the stream, so the receiving app reads
        // the image through the media provider.
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        androidLauncher.startActivity(Intent.createChooser(shareIntent, "Share images..."));
    }
    @Override
    public void shareAPI19(String filePath)
    {
        Uri uri = Uri.fromFile(new File(filePath));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        androidLauncher.startActivity(Intent.createChooser(shareIntent, "Share images..."));
    }
    /**
     * The completion callback is empty, so nothing waits for the scan to finish before sharing.
     */
    public void updateMedia(final String[] files) {
        MediaScannerConnection.scanFile(androidLauncher, files, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {

            }

        });
    }
    @Override
    public void openInstagram(String link){
        try{
            // The _u path combined with the app package targets the Instagram app. If no activity
            // handles it, startActivity throws and the web profile URL opens instead.
            Uri uri = Uri.parse("http://instagram.com/_u/" + link);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            intent.setPackage("com.instagram.android");
            androidLauncher.startActivity(intent);

        } catch (Exception e) {
            androidLauncher.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + link)));
        }
    }

    @Override
    public void openFacebookPage(String link, String id){
        try{

            // The page id only works through the Facebook app; the fallback uses the link name in
            // a web URL.
            Uri uri = Uri.parse("fb://page/" + id);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            intent.setPackage("com.facebook.katana");
            androidLauncher.startActivity(intent);

        } catch (Exception e) {
            androidLauncher.startActivity(new Intent(Intent.ACTION_VIEW, Uri.
                    parse("https://www.facebook.com/" + link)));
        }
    }

    /**
     * Unlike openFacebookPage, this only builds the URL. It decides by a package lookup rather
     * than by catching a failed launch.
     */
    public String getFacebookPageURL(String link, String id) {
        String facebookUrl = "https://www.facebook.com/" + link;
        PackageManager packageManager = androidLauncher.getPackageManager();
        try {
            // use the app link when the Facebook app is installed and enabled
            if (packageManager.getApplicationInfo("com.facebook.katana", 0 ).enabled) {
                facebookUrl = "fb://page/" + id;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //normal web url
        }
        return facebookUrl;
    }
}
