/* Stand-in for the Audience Network SDK (see stubs/ in the README). */
package com.facebook.ads;

import android.content.Context;

import adnetwork.FakeAdServer;

public class InterstitialAd implements Ad {
    private final Context mContext;
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * A non-empty placement id always fills after a fixed delay, with no server request as in the
     * real SDK.
     */
    public void loadAd() {
        FakeAdServer.request(this, mPlacementId, () -> {
            mLoaded = true;
            mListener.onAdLoaded(this);
        }, () -> mListener.onError(this, AdError.noFill()));
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        FakeAdServer.openInterstitial(mContext, FakeAdServer.FAN_COLOR, () -> mListener.onInterstitialDisplayed(this),
                () -> mListener.onAdClicked(this), () -> mListener.onInterstitialDismissed(this));
        return true;
    }

    public void destroy() {
        FakeAdServer.cancel(this);
    }
}
