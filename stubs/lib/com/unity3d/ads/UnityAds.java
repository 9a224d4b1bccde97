// Stand-in for the Unity Ads 3.x SDK (not served here), which no machine here can reach. It shows
// no real ad: once initialized every placement is ready, and showing one tells the listener that
// it started and was watched to the end.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    public enum UnityAdsError {}

    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
    }

    public static boolean isReady(String placementId) {
        return listener != null;
    }

    public static void show(Activity activity, String placementId) {
        System.err.println("ad stand-in: showing placement " + placementId);
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
