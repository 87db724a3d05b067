/*
 * Builds a screen with a frame for the banner group stacked above a row for the rect, then gives
 * every slot a Printer that writes its callbacks to standard output. The banners list is filled
 * after the MkMultipleBanners manager is built around it. Because the manager keeps that same list
 * object, its auto-show pass sees all three slots. The rect and interstitial callbacks read their
 * fields only when they run, so every preload call comes last, after each field is assigned.
 */
package com.common.android.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.multiple.MkCustomInterstitialListener;
import com.common.android.ads.platform.multiple.MkMultipleBanners;
import com.common.android.ads.platform.multiple.SingleBanner;
import com.common.android.ads.platform.multiple.SingleInterstitial;
import com.common.android.ads.platform.multiple.SingleRect;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the library as an app would: three banner slots in one group (the third has an empty ad
 * unit id, so it shows the no-fill path and the retry queue), a rect shown once loaded and an
 * interstitial shown once loaded.
 */
public class ExampleActivity extends Activity {
    /**
     * Shared by the group manager and, through setContainer, by each banner. A slot's index
     * matches its position here because slots are added in loop order.
     */
    final List<SingleBanner> banners = new ArrayList<>();
    FrameLayout bannerParent;
    LinearLayout rectParent;
    SingleRect rect;
    SingleInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        bannerParent = new FrameLayout(this);
        rectParent = new LinearLayout(this);
        root.addView(bannerParent);
        root.addView(rectParent);
        setContentView(root);

        MkMultipleBanners manager = new MkMultipleBanners(banners);
        // Paired by position with vendors. By AdUnitEntry's names, 1 is DFP and 4 is FAN_NATIVE,
        // so slots 1 and 3 use the same vendor.
        String[] unitIds = {"dfp-banner-unit", "fan-native-placement", ""};
        int[] vendors = {1, 4, 1};
        for (int i = 0; i < unitIds.length; i++) {
            banners.add(new SingleBanner.Builder(this).setManager(manager).setAdVendor(vendors[i])
                    .setAdUnitId(unitIds[i]).setAdListener(new Printer("banner " + (i + 1), null))
                    .setAdViewParent(bannerParent).setContainer(banners).setIndex(i).build());
        }

        // Vendor 2 is FAN by AdUnitEntry's names.
        rect = new SingleRect.Builder(this).setAdVendor(2).setAdUnitId("fan-rect-placement")
                .setAdListener(new Printer("rect", () -> {
                    // The parent check keeps a second onAdsLoaded from adding the view again,
                    // which Android rejects for a view that already has a parent.
                    if (rect.getParent() == null) {
                        rect.showIn(rectParent, 16);
                    }
                })).build();

        // One Printer serves as both listener kinds, so the interstitial's load and open events
        // print under one slot name.
        Printer interstitialPrinter = new Printer("interstitial", () -> interstitial.show());
        interstitial = new SingleInterstitial.Builder(this).setAdVendor(5).setAdID("mopub-interstitial-unit")
                .setAdListener(interstitialPrinter).setMkCustomInterstitialListener(interstitialPrinter).build();

        // Runs only after rect and interstitial are assigned, so a load callback never reads a
        // null field.
        for (SingleBanner banner : banners) {
            banner.preload();
        }
        rect.preload();
        interstitial.preload();
    }

    /** Prints each callback with its slot, and runs onLoaded when the slot has loaded. */
    private static class Printer implements AdsListener, MkCustomInterstitialListener {
        private final String slot;
        private final Runnable onLoaded;

        Printer(String slot, Runnable onLoaded) {
            this.slot = slot;
            this.onLoaded = onLoaded;
        }

        private void print(String callback) {
            System.out.println(slot + ": " + callback);
        }

        @Override
        public void onAdsLoaded(AdType adType) {
            print("onAdsLoaded");
            // Banners pass null here, so their loads only print.
            if (onLoaded != null) {
                onLoaded.run();
            }
        }

        @Override
        public void onAdsFailed(AdType adType, AdsErrorCode errorCode) {
            print("onAdsFailed " + errorCode);
        }

        @Override
        public void onAdsExpanded(AdType adType) {
            print("onAdsExpanded");
        }

        @Override
        public void onAdsCollapsed(AdType adType) {
            print("onAdsCollapsed");
        }

        @Override
        public void onAdsClicked(AdType adType) {
            print("onAdsClicked");
        }

        @Override
        public void onInterstitialAdOpened(SingleInterstitial ad) {
            print("onInterstitialAdOpened");
        }

        @Override
        public void onInterstitialAdOpenedFailed(SingleInterstitial ad) {
            print("onInterstitialAdOpenedFailed");
        }

        @Override
        public void onInterstitialAdFailedToLoad(SingleInterstitial ad, String error) {
            print("onInterstitialAdFailedToLoad " + error);
        }

        @Override
        public void onInterstitialAdClosed(SingleInterstitial ad) {
            print("onInterstitialAdClosed");
        }
    }
}
