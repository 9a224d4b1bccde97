/*
 * Starts the Android side of the game. It builds the platform helpers for files, sharing,
 * purchases and ads, and passes them with a screen-density value to ColorjuSymmetric. It then
 * starts libGDX in immersive mode with the screen kept on. The AdShowable it builds links game
 * code to the ad SDK: setup runs on the UI thread and control then returns to the render thread.
 * On Android Q and later the whole drawing surface is excluded from system gestures, and
 * storage-permission results are passed back to FileHandler.
 */
package com.galleto.colorju_symmetric;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.galleto.colorju_symmetric.other.AdShowable;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class AndroidLauncher extends AndroidApplication {
    private FileHandler fileHandler;
    private Share share;
    private Purchaser purchaser;
    private AdShowable adShowable;
    /**
     * Used only by UnityAds.initialize in initAdvertising.
     */
    private final String unityAdsGameID = "YOUR_UNITY_GAME_ID";
    /**
     * Placement tried first by showVideoAd; the plain video placement below is the second choice.
     */
    private final String unityAdsPlacementIdReward = "rewardedVideo";
    private final String unityAdsPlacementIdVideo = "video";
    /**
     * Passed as the test-mode flag to UnityAds.initialize.
     */
    private final boolean testMode = false;
    /**
     * One list is reused across layouts; onLayoutChange clears it before adding the new rectangle.
     */
    private List<Rect> exclusionRects = new ArrayList<Rect>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // densityDpi is dots per inch, so dividing by 2.54 gives dots per centimetre, e.g. 420 dpi
        // gives about 165.4. It is boxed as a Float because ColorjuSymmetric treats null as "ask
        // libGDX instead".
        final Float dpc = getResources().getDisplayMetrics().densityDpi / 2.54f;
        fileHandler = new FileHandler(this);
        share = new Share(this);
        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        adShowable = new AdShowable() {
            @Override
            public void initAds(final Runnable nextRunnable) {
                // The ad SDK is initialized on the Android UI thread. nextRunnable is then handed
                // back to the render thread, straight after UnityAds.initialize returns, not once
                // an ad is ready.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAdvertising();
                        Gdx.app.postRunnable(nextRunnable);
                    }
                });
            }

            @Override
            public void showVideoAd() {
                // The call is qualified with AndroidLauncher.this because a plain showVideoAd()
                // here would resolve to this anonymous class's own method and call itself.
                AndroidLauncher.this.showVideoAd();
            }
        };
        purchaser = new Purchaser(this);
        initialize(new ColorjuSymmetric(fileHandler, share, adShowable, purchaser, dpc), config);
        // Keep system gestures from taking touches anywhere on the drawing surface
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // The graphics view exists only after initialize() has been called, so this block must
            // stay below it. Its size is known only once it is laid out, so the rectangle is set
            // at each layout.
            View view = this.graphics.getView();
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    exclusionRects.clear();
                    // The rectangle is in the view's own coordinates, so it starts at 0,0 and
                    // takes its size from the new bounds, e.g. left 0 and right 1080 give a width
                    // of 1080.
                    exclusionRects.add(new Rect(0, 0, right - left, bottom - top));
                    v.setSystemGestureExclusionRects(exclusionRects);
                }
            });
        }
    }

    private void initAdvertising() {
        // The listener only logs readiness and errors; finish results do not change any state
        // here.
        UnityAds.initialize(this, unityAdsGameID, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                System.err.println("Unity onPlacementContentReady:: " + placementId);
            }

            @Override
            public void onUnityAdsStart(String placementId) {
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                if (result == UnityAds.FinishState.COMPLETED || result == UnityAds.FinishState.SKIPPED) {
                } else if (result == UnityAds.FinishState.ERROR) {
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                System.err.println("Unity Error:" + message);
            }
        }, testMode);
    }

    private void showVideoAd() {
        // The rewarded placement is preferred. If neither placement is ready, the method only
        // logs, no ad is shown, and the caller is not told.
        if (UnityAds.isReady(unityAdsPlacementIdReward)) {
            System.err.println("Showing Unity Reward ad");
            UnityAds.show(this, unityAdsPlacementIdReward);
        } else if (UnityAds.isReady(unityAdsPlacementIdVideo)) {
            System.err.println("Showing Unity Video ad");
            UnityAds.show(this, unityAdsPlacementIdVideo);
        } else {
            System.err.println("Unity ::: This Placement is not ready!");
        }
    }

    /**
     * These lifecycle overrides only hand off to AndroidApplication, which pauses and resumes the
     * libGDX loop.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // This must match the request code FileHandler passes to requestPermissions; results
            // for any other code are ignored.
            case FileHandler.MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fileHandler.onPermissionGranted();
                }
                return;
            }
        }
    }
}
