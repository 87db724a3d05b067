package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.common.android.ads.platform.multiple.Recorder.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SingleBannerTest {
    private Activity activity;
    private FrameLayout parent;
    private final Recorder recorder = new Recorder();
    private final List<SingleBanner> banners = new ArrayList<>();
    private MkMultipleBanners manager;

    @Before
    public void setUp() throws Exception {
        Recorder.newAdsManager();
        activity = Recorder.activity();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        manager = new MkMultipleBanners(banners);
    }

    @After
    public void tearDown() {
        for (SingleBanner banner : banners) {
            banner.destory();
        }
    }

    private SingleBanner banner(int vendor, String unitId) {
        SingleBanner banner = new SingleBanner.Builder(activity).setManager(manager).setAdVendor(vendor)
                .setAdUnitId(unitId).setAdListener(recorder).setAdViewParent(parent)
                .setContainer(banners).setIndex(banners.size()).build();
        banners.add(banner);
        return banner;
    }

    @Test
    public void loadedBannerIsShownAtTopAndTheOthersHidden() {
        SingleBanner dfp = banner(1, "dfp-banner");
        banner(5, "mopub-banner").preload();
        answer();
        View mopubView = parent.getChildAt(0);
        assertEquals(View.VISIBLE, mopubView.getVisibility());

        dfp.preload();
        answer();
        assertEquals(Arrays.asList("loaded", "loaded"), recorder.events);
        assertSame(parent, dfp.getPublisherAdView().getParent());
        assertEquals(View.VISIBLE, dfp.getPublisherAdView().getVisibility());
        assertEquals(View.GONE, mopubView.getVisibility());
    }
}
