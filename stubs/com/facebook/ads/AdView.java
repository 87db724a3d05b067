/* Stand-in for the Audience Network SDK (see stubs/ in the README). */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import adnetwork.FakeAdServer;

public class AdView extends FrameLayout implements Ad {
    private final String mPlacementId;
    private final AdSize mAdSize;
    private AdListener mListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Any non-empty placement id fills after a fixed delay, without the network request the real
     * SDK makes.
     */
    public void loadAd() {
        FakeAdServer.request(this, mPlacementId, () -> {
            FakeAdServer.showBanner(this, FakeAdServer.FAN_COLOR, mAdSize.width, mAdSize.height,
                    () -> mListener.onAdClicked(this));
            mListener.onAdLoaded(this);
        }, () -> mListener.onError(this, AdError.noFill()));
    }

    public void destroy() {
        FakeAdServer.cancel(this);
    }
}
