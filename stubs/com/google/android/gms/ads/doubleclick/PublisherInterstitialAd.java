/* Stand-in for the Google Mobile Ads SDK (see stubs/ in the README). */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import adnetwork.FakeAdServer;

public class PublisherInterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;

    public PublisherInterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** A null listener is allowed: nobody hears of the ad then. */
    public void setAdListener(AdListener listener) {
        mListener = listener != null ? listener : new AdListener() {
        };
    }

    public void setAppEventListener(AppEventListener listener) {
        // The stand-in's server sends no app events.
    }

    public void loadAd(PublisherAdRequest request) {
        if (mAdUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        }
        FakeAdServer.request(this, mAdUnitId, () -> {
            mLoaded = true;
            mListener.onAdLoaded();
        }, () -> mListener.onAdFailedToLoad(3));
    }

    public void show() {
        if (mLoaded) {
            mLoaded = false;
            FakeAdServer.openInterstitial(mContext, FakeAdServer.DFP_COLOR,
                    mListener::onAdOpened, mListener::onAdLeftApplication, mListener::onAdClosed);
        }
    }
}
