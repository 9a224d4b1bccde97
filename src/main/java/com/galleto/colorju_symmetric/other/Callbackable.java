/*
 * One-method callback interface that FileHandlable.takeExternalStoragePermissions receives as its
 * argument.
 */
package com.galleto.colorju_symmetric.other;

public interface Callbackable {

    void callbackOnExternalStoragePermissionGranted();

}
