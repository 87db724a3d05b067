/* Stand-in for the MoPub SDK (see stubs/ in the README). */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import adnetwork.FakeAdServer;

public class MoPubView extends FrameLayout {
    private String mAdUnitId;
    private BannerAdListener mListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        // The stand-in never refreshes on its own.
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mListener = listener;
    }

    /**
     * Every failure reports NO_FILL here, whereas the MoPub SDK passes a code matching the cause;
     * a click also fires expanded and collapsed immediately.
     */
    public void loadAd() {
        FakeAdServer.request(this, mAdUnitId, () -> {
            FakeAdServer.showBanner(this, FakeAdServer.MOPUB_COLOR, 320, 50, () -> {
                mListener.onBannerClicked(this);
                mListener.onBannerExpanded(this);
                mListener.onBannerCollapsed(this);
            });
            mListener.onBannerLoaded(this);
        }, () -> mListener.onBannerFailed(this, MoPubErrorCode.NO_FILL));
    }

    public void destroy() {
        FakeAdServer.cancel(this);
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
