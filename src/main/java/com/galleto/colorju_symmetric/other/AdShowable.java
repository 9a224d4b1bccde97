package com.galleto.colorju_symmetric.other;

/**
 * Platform hook for video ads; onInitialized runs once ads are ready.
 */
public interface AdShowable {

    void initAds(Runnable onInitialized);

    void showVideoAd();
}
