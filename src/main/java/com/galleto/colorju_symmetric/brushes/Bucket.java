/*
 * Plain bucket fill: writes the chosen colour's red, green and blue and full alpha into every
 * filled pixel, and does nothing after filling.
 */
package com.galleto.colorju_symmetric.brushes;


public class Bucket extends BucketSuper {

    @Override
    protected void doAfterFilling() {

    }

    @Override
    protected void colorBytes(int nextIndex) {
        bytes[nextIndex] = rByte;
        bytes[nextIndex + 1] = gByte;
        bytes[nextIndex + 2] = bByte;
        bytes[nextIndex + 3] = aByte;
    }

}
