/*
 * Drives SingleInterstitial slots in Robolectric, with one Recorder acting as both listener kinds
 * so the two streams interleave in one list. Opening is checked through the lock mask's extra
 * child of the window's decor view and through the dialog Robolectric last saw. Retries and open
 * timeouts run on real time, so those tests shorten mReloadInterval and sleep through
 * Recorder.sleep.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.common.android.ads.platform.multiple.Recorder.answer;
import static com.common.android.ads.platform.multiple.Recorder.idle;
import static com.common.android.ads.platform.multiple.Recorder.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

    /**
     * interstitial() keeps only the last slot it built, and this releases it.
     */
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

    /**
     * LockMask adds its view to the decor view, so one extra child means the mask is up.
     */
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
        // Running the posted work opens the ad, which takes the mask down.
        idle(0);
        assertEquals(children, windowChildren());
        assertTrue(ad.isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        idle(0);
        assertFalse(ad.isLoaded());
        assertEquals(Arrays.asList("loaded", "opened", "expanded", "clicked"), recorder.events);
        // closed and collapsed come only after a delay, and 300 ms is enough for both.
        idle(300);
        assertEquals(Arrays.asList("loaded", "opened", "expanded", "clicked", "closed", "collapsed"), recorder.events);
    }

    @Test
    public void preloadIsRefusedWhileLoadingOrLoadedAndAllowedAfterClose() {
        SingleInterstitial ad = interstitial(2, "fan-interstitial");
        ad.preload();
        ad.preload();
        answer();
        ad.preload();
        // Two preloads were refused here: one while loading and one while loaded.
        assertEquals(1, requests("fan-interstitial"));
        ad.show();
        idle(0);
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        // Once the dialog has closed, the slot is no longer loaded, so this preload sends a
        // request.
        ad.preload();
        assertEquals(2, requests("fan-interstitial"));
    }

    @Test
    public void noFillIsReportedAndRetriedAfterTheReloadInterval() throws Exception {
        SingleInterstitial ad = interstitial(5, "");
        ad.mReloadInterval = 100;
        ad.preload();
        answer();
        // No-fill is told to both listeners, the AdsListener first. With mReloadInterval at 100
        // ms, a retry follows within the 300 ms sleep.
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL", "load failed"), recorder.events);
        Recorder.sleep(300);
        assertEquals(2, requests(""));
    }

    @Test
    public void loadCallThatThrowsLeavesTheSlotFreeToLoadAgain() {
        SingleInterstitial ad = interstitial(1, null);
        // With a null unit id the load fails with NETWORK_NO_FILL, and the slot accepts the next
        // preload once an id is set.
        ad.preload();
        ad.setAdUnitID("dfp-interstitial");
        ad.preload();
        answer();
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL", "loaded"), recorder.events);
    }

    @Test
    public void pausedSlotWaitsAndLoadsOnceResumed() throws Exception {
        SingleInterstitial ad = interstitial(1, "dfp-interstitial");
        ad.mReloadInterval = 100;
        ad.pause();
        // Nothing is sent while the slot is paused, even after the reload interval has passed.
        ad.preload();
        Recorder.sleep(300);
        assertEquals(0, requests("dfp-interstitial"));
        ad.resume();
        Recorder.sleep(300);
        // After resume the held request is sent. This preload comes while that request is in
        // flight and is refused.
        ad.preload();
        assertEquals("one load at a time", 1, requests("dfp-interstitial"));

        SingleInterstitial failed = interstitial(5, "");
        failed.mReloadInterval = 100;
        failed.preload();
        // The failure arrives during the pause, and its retry waits for resume.
        failed.pause();
        answer();
        failed.resume();
        Recorder.sleep(300);
        assertEquals("a load that failed while paused is retried", 2, requests(""));
    }

    @Test
    public void showWithoutOpenTimesOutAndReloads() throws Exception {
        int children = windowChildren();
        SingleInterstitial ad = interstitial(1, "dfp-interstitial");
        ad.preload();
        answer();
        // An ad that never opens, as when the network does not answer the show.
        Recorder.set(ad, "dfpInterstitialAd", new PublisherInterstitialAd(activity));
        assertTrue(ad.show());
        // 6.5 s of real time lets the open timeout pass: open failed is reported, the mask comes
        // down and the slot loads again.
        Recorder.sleep(6500);
        assertEquals(Arrays.asList("loaded", "open failed"), recorder.events);
        assertEquals(children, windowChildren());
        assertEquals(2, requests("dfp-interstitial"));
    }

    @Test
    public void expiredAudienceNetworkAdIsNotShownButReplaced() throws Exception {
        SingleInterstitial ad = interstitial(2, "fan-interstitial");
        ad.preload();
        answer();
        // Backdating by 30 minutes expires the vendor 2 ad, so show refuses it and requests a new
        // one.
        Recorder.expire(ad);
        assertFalse(ad.show());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, requests("fan-interstitial"));
    }

    @Test
    public void destoryedSlotRunsNoQueuedRetry() throws Exception {
        SingleInterstitial ad = interstitial(5, "");
        ad.mReloadInterval = 100;
        ad.preload();
        answer();
        ad.destory();
        // destory cancels the retry queued after the no-fill, so only the first request is
        // counted.
        Recorder.sleep(300);
        assertEquals(1, requests(""));

        SingleInterstitial dfp = interstitial(1, "");
        dfp.preload();
        dfp.destory();
        answer();
        // The count of 2 is the first slot's request plus this one's. dfp's failure after destory
        // starts no retry.
        assertEquals("the failure of its load in flight is not heard", 2, requests(""));
    }

    @Test
    public void clickAppEventOpensTheAppStore() {
        interstitial(1, "dfp-interstitial").onAppEvent("click", "com.example.game");
        assertEquals("market://details?id=com.example.game", Recorder.openedStorePage());
        assertEquals(1, Recorder.count("ads_clicked", "dfp-interstitial"));
    }
}
