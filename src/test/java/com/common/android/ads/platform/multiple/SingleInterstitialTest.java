package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.common.android.ads.platform.multiple.Recorder.answer;
import static com.common.android.ads.platform.multiple.Recorder.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingleInterstitialTest {
    private Activity activity;
    private final Recorder recorder = new Recorder();
    private SingleInterstitial interstitial;

    @Before
    public void setUp() {
        activity = Recorder.activity();
    }

    @After
    public void tearDown() {
        if (interstitial != null) {
            interstitial.destory();
        }
    }

    private SingleInterstitial interstitial(int vendor, String unitId) {
        interstitial = new SingleInterstitial.Builder(activity).setAdListener(recorder)
                .setMkCustomInterstitialListener(recorder).setAdVendor(vendor).setAdID(unitId).build();
        return interstitial;
    }

    private int windowChildren() {
        return ((ViewGroup) activity.getWindow().getDecorView()).getChildCount();
    }

    @Test
    public void loadsShowsUnderTheMaskAndReportsClickAndClose() {
        int children = windowChildren();
        SingleInterstitial ad = interstitial(1, "dfp-interstitial");
        ad.preload();
        answer();
        assertTrue(ad.isLoaded());

        assertTrue(ad.show());
        assertEquals("the lock mask is up while the ad opens", children + 1, windowChildren());
        idle(0);
        assertEquals(children, windowChildren());
        assertTrue(ad.isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        idle(0);
        assertFalse(ad.isLoaded());
        assertEquals(Arrays.asList("loaded", "opened", "expanded", "clicked"), recorder.events);
        idle(300);
        assertEquals(Arrays.asList("loaded", "opened", "expanded", "clicked", "closed", "collapsed"), recorder.events);
    }
}
