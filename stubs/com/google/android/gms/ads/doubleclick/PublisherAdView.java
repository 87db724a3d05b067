/* Stand-in for the Google Mobile Ads SDK (see stubs/ in the README). */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import adnetwork.FakeAdServer;

public class PublisherAdView extends FrameLayout {
    private AdSize[] mAdSizes;
    private String mAdUnitId;
    private AdListener mListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void setAppEventListener(AppEventListener listener) {
        // The stand-in's server sends no app events.
    }

    /**
     * The request and its targeting are ignored here; the real SDK sends them to the server.
     */
    public void loadAd(PublisherAdRequest request) {
        if (mAdSizes == null || mAdUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        FakeAdServer.request(this, mAdUnitId, () -> {
            FakeAdServer.showBanner(this, FakeAdServer.DFP_COLOR, mAdSizes[0].getWidth(), mAdSizes[0].getHeight(), () -> {
                mListener.onAdOpened();
                mListener.onAdLeftApplication();
                mListener.onAdClosed();
            });
            mListener.onAdLoaded();
        }, () -> mListener.onAdFailedToLoad(3));
    }

    /**
     * Empty here, whereas the real view pauses and resumes its work.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        FakeAdServer.cancel(this);
    }
}
