/*
 * Sharing interface: share takes encoded bytes and a file name and may throw; the other methods
 * take a path, link or name.
 */
package com.galleto.colorju_symmetric.other;

import java.io.ByteArrayOutputStream;

public interface Shareable {
    public void shareAPI19(String filePath);

    public void share(ByteArrayOutputStream bitmapOS, String toFile) throws Exception;

    public void openFacebookPage(String link, String id);

    public void openInstagram(String instaUserName);
}
