package com.common.android.ads;

/**
 * The kind of ad slot a callback comes from.
 */
public enum AdType {
    /**
     * Callbacks pass the slot kind, so one listener can tell slots apart.
     */
    AdTypeBannerAds,
    AdTypeInterstitialAds,
    AdTypeRectAds
}
