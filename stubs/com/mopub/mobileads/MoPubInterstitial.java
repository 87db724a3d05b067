/* Stand-in for the MoPub SDK (see stubs/ in the README). */
package com.mopub.mobileads;

import android.app.Activity;

import adnetwork.FakeAdServer;

public class MoPubInterstitial {
    private final Activity mActivity;
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        // Answers after a fixed delay with no server request, unlike the real SDK. Only an empty
        // or null id fails, always with NO_FILL.
        FakeAdServer.request(this, mAdUnitId, () -> {
            mLoaded = true;
            mListener.onInterstitialLoaded(this);
        }, () -> mListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL));
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        FakeAdServer.openInterstitial(mActivity, FakeAdServer.MOPUB_COLOR, () -> mListener.onInterstitialShown(this),
                () -> mListener.onInterstitialClicked(this), () -> mListener.onInterstitialDismissed(this));
        return true;
    }

    public void destroy() {
        FakeAdServer.cancel(this);
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
