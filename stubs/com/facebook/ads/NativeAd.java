/* Stand-in for the Audience Network SDK (see stubs/ in the README). */
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import adnetwork.FakeAdServer;

public class NativeAd implements Ad {
    private final String mPlacementId;
    private AdListener mListener;
    private final List<View> mClickableViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        FakeAdServer.request(this, mPlacementId, () -> mListener.onAdLoaded(this),
                () -> mListener.onError(this, AdError.noFill()));
    }

    /**
     * The title, social context and body are built from the placement id, and the call to action
     * is fixed. The real SDK returns the served ad's text.
     */
    public String getAdTitle() {
        return "Title of " + mPlacementId;
    }

    public String getAdSocialContext() {
        return "Liked for " + mPlacementId;
    }

    public String getAdBody() {
        return "Body of " + mPlacementId;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public Image getAdIcon() {
        return new Image(FakeAdServer.FAN_COLOR);
    }

    /**
     * Sets a solid colour instead of downloading the image as the real SDK does.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(image.color));
    }

    /** Makes each listed view report a click on this ad. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> mListener.onAdClicked(this));
            mClickableViews.add(clickable);
        }
    }

    public void unregisterView() {
        for (View clickable : mClickableViews) {
            clickable.setOnClickListener(null);
        }
        mClickableViews.clear();
    }

    public void destroy() {
        unregisterView();
        FakeAdServer.cancel(this);
    }

    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }
}
