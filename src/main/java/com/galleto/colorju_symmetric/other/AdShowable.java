package com.galleto.colorju_symmetric.other;

/**
 * Platform hook for video ads; onInitialized runs once the ad SDK has been started.
 */
public interface AdShowable {

    void initAds(Runnable onInitialized);

    void showVideoAd();
}
