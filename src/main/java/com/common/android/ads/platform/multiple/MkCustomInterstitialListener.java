package com.common.android.ads.platform.multiple;

/**
 * Implemented by the app to hear how one interstitial slot opens, fails and closes.
 */
public interface MkCustomInterstitialListener {
    void onInterstitialAdOpened(SingleInterstitial interstitial);

    void onInterstitialAdOpenedFailed(SingleInterstitial interstitial);

    /**
     * On no fill the slot calls AdsListener.onAdsFailed first, then this.
     */
    void onInterstitialAdFailedToLoad(SingleInterstitial interstitial, String error);

    void onInterstitialAdClosed(SingleInterstitial interstitial);
}
