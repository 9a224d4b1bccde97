/*
 * Holds an image string and a Runnable, both final and set only by the constructor.
 */
package com.galleto.colorju_symmetric.other;

public class CatAd {

    public final String image;
    public final Runnable onClickRunnable;

    public CatAd(String image, Runnable onClickRunnable) {
        this.image = image;
        this.onClickRunnable = onClickRunnable;
    }
}
