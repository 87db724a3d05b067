/*
 * Drives SingleBanner slots in Robolectric, where replies from the ad networks arrive when
 * answer() advances the main looper. Results are checked through the Recorder's event list, the
 * views in one FrameLayout parent and the request counts that AdsMsg logs. Every slot in a test
 * shares one group manager, one parent and one recorder. setUp resets the AdsManager singleton, so
 * no retry queued by an earlier test fires. Tests that wait on slot timers sleep in real time
 * through Recorder.sleep instead of idling the looper.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.ads.AdsManager;
import com.common.android.ads.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.common.android.ads.platform.multiple.Recorder.answer;
import static com.common.android.ads.platform.multiple.Recorder.idle;
import static com.common.android.ads.platform.multiple.Recorder.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
            // Releases every slot built in the test, so none is left waiting in the retry queue.
            banner.destory();
        }
    }

    private SingleBanner banner(int vendor, String unitId) {
        // The index is the slot's coming position in banners, since the slot is added right after.
        // handleAutoShow ranks slots by that list order.
        SingleBanner banner = new SingleBanner.Builder(activity).setManager(manager).setAdVendor(vendor)
                .setAdUnitId(unitId).setAdListener(recorder).setAdViewParent(parent)
                .setContainer(banners).setIndex(banners.size()).build();
        banners.add(banner);
        return banner;
    }

    @Test
    public void loadedBannerIsShownAtTopAndTheOthersHidden() {
        // dfp is index 0 and mopub is index 1, so once both load the group shows dfp, although
        // mopub loaded first.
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

    @Test
    public void bannerGivenANewParentMovesThere() {
        SingleBanner banner = banner(1, "dfp-banner");
        banner.preload();
        answer();
        FrameLayout other = new FrameLayout(activity);
        banner.setAdViewParent(other);
        banner.show();
        assertSame(other, banner.getPublisherAdView().getParent());
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void loadCallThatThrowsLeavesTheBannerFreeToLoadAgain() throws Exception {
        // A null unit id and an AdView whose loadAd throws both fail at once, before any reply.
        // Four failures from four preloads show that neither slot stays marked as loading.
        SingleBanner dfp = banner(1, null);
        SingleBanner fan = banner(2, "fan-banner");
        Recorder.set(fan, "fanAdView", Recorder.throwingAdView(activity));
        for (SingleBanner banner : Arrays.asList(dfp, fan)) {
            banner.preload();
            banner.preload();
        }
        assertEquals(Collections.nCopies(4, "failed NETWORK_INVALID_STATE"), recorder.events);
    }

    @Test
    public void noFillWaitsInTheQueueThenRequestsAgain() {
        SingleBanner banner = banner(1, "");
        banner.preload();
        answer();
        assertEquals(Collections.singletonList("failed NETWORK_NO_FILL"), recorder.events);
        banner.preload();
        // After the no-fill the slot waits in AdsManager's queue, so this preload sends no
        // request.
        assertEquals("refused while it waits in the queue", 1, requests(""));
        // 5000 ms is AdsManager's pick delay; when the pick runs, it asks the slot to load again.
        idle(5000);
        assertEquals(2, requests(""));
    }

    @Test
    public void queueIsFirstInFirstOutWithEachBannerOnce() {
        SingleBanner first = banner(1, "dfp-first");
        SingleBanner second = banner(5, "mopub-second");
        first.setManager(null);
        second.setManager(null);
        AdsManager queue = AdsManager.getInstance(activity);
        queue.cacheToQueue(first);
        queue.cacheToQueue(second);
        // A slot already in the queue is not added again, so the queue holds first, then second.
        queue.cacheToQueue(first);
        // At 5 s first is picked, and because second is still queued the pick is posted again. At
        // 10 s second is picked. At 15 s the queue is empty, so nothing runs and first stays at
        // one request.
        idle(5000);
        assertEquals(1, requests("dfp-first"));
        assertEquals(0, requests("mopub-second"));
        idle(5000);
        assertEquals(1, requests("mopub-second"));
        idle(5000);
        assertEquals(1, requests("dfp-first"));
    }

    @Test
    public void destoryedBannerIsNeverPickedButTheOneBehindItIs() {
        SingleBanner gone = banner(4, "");
        gone.preload();
        answer();
        SingleBanner next = banner(1, "dfp-next");
        next.setManager(null);
        AdsManager.getInstance(activity).cacheToQueue(next);
        // Destroying gone takes it out of the queue. next still waits there, so the pick posted
        // when gone was queued stays scheduled and picks next at 5 s.
        gone.destory();
        idle(5000);
        assertEquals(1, requests(""));
        assertEquals(1, requests("dfp-next"));
    }

    @Test
    public void autoShowPicksTheLowestLoadedSlot() {
        SingleBanner first = banner(1, "dfp-first");
        SingleBanner second = banner(5, "mopub-second");
        first.setManager(null);
        second.setManager(null);
        second.preload();
        first.preload();
        answer();

        // In list order the first loaded slot is first, so only its view is added to parent.
        manager.handleAutoShow();
        assertEquals(1, parent.getChildCount());
        assertSame(parent, first.getPublisherAdView().getParent());

        // This pass shows second instead, so first no longer counts as loaded once it has been
        // shown.
        manager.handleAutoShow();
        View mopubView = parent.getChildAt(1);
        assertEquals(View.VISIBLE, mopubView.getVisibility());
        assertEquals(View.GONE, first.getPublisherAdView().getVisibility());

        // Neither slot counts as loaded now, so handleAutoShow returns before changing any view.
        manager.handleAutoShow();
        assertEquals("nothing happens when none is loaded", View.VISIBLE, mopubView.getVisibility());
    }

    @Test
    public void shownBannerReloadsAfterItsTimerAndRefusesRequestsMeanwhile() throws Exception {
        SingleBanner banner = banner(5, "mopub-banner");
        banner.setManager(null);
        // This second preload comes while the first request is in flight and sends nothing.
        banner.preload();
        banner.preload();
        assertEquals("refused while loading", 1, requests("mopub-banner"));
        answer();
        banner.preload();
        assertEquals("refused while loaded", 1, requests("mopub-banner"));

        banner.showAtTop();
        banner.preload();
        assertEquals("refused while its reload timer runs", 1, requests("mopub-banner"));
        // The reload timer runs on real time, so the test sleeps instead of advancing the looper
        // clock; 12.5 s lets it bring one more request.
        Recorder.sleep(12500);
        assertEquals(2, requests("mopub-banner"));
    }

    @Test
    public void pausedSlotSendsNothingAndResumeReloadsMissingOrExpiredAds() throws Exception {
        SingleBanner missing = banner(1, "dfp-missing");
        // While the slot is paused, preload holds the request back, and resume sends it.
        missing.pause();
        missing.preload();
        assertEquals(0, requests("dfp-missing"));
        missing.resume();
        assertEquals(1, requests("dfp-missing"));

        SingleBanner fan = banner(2, "fan-banner");
        SingleBanner dfp = banner(1, "dfp-banner");
        fan.setManager(null);
        dfp.setManager(null);
        fan.preload();
        dfp.preload();
        answer();
        // mValidCounter is in seconds. A stamp 2 s short of 30 minutes old is still valid, and
        // expire() makes it exactly 30 minutes old.
        Recorder.set(fan, "mValidCounter", System.currentTimeMillis() / 1000 - 30 * 60 + 2);
        assertFalse(fan.isAdExpired());
        Recorder.expire(fan);
        Recorder.expire(dfp);
        assertTrue(fan.isAdExpired());
        assertFalse("only vendors 2 and 4 expire", dfp.isAdExpired());
        fan.pause();
        dfp.pause();
        // On resume only the expired fan ad is requested again. dfp never expires, so it keeps its
        // one request.
        fan.resume();
        dfp.resume();
        assertEquals(2, requests("fan-banner"));
        assertEquals(1, requests("dfp-banner"));
    }

    @Test
    public void nativeSwapAnimationStopsOnPauseAndRestartsAfterResume() {
        SingleBanner banner = banner(4, "fan-native");
        banner.preload();
        answer();
        View textInfo = parent.findViewById(R.id.native_ad_text_info);
        View media = parent.findViewById(R.id.native_ad_media);
        // A loaded native slot animates its text block. pause clears that animation and hides the
        // media, and resume starts it again within 1000 ms.
        assertNotNull(textInfo.getAnimation());

        banner.pause();
        assertNull(textInfo.getAnimation());
        assertEquals(View.INVISIBLE, media.getVisibility());

        banner.resume();
        idle(1000);
        assertNotNull(textInfo.getAnimation());
        assertEquals(View.VISIBLE, media.getVisibility());
    }

    @Test
    public void nativeBannerFillsItsLayoutAndReportsClicks() {
        banner(4, "fan-native").preload();
        answer();
        TextView title = parent.findViewById(R.id.native_ad_title);
        assertEquals("Title of fan-native", title.getText().toString());
        assertEquals("Body of fan-native", ((TextView) parent.findViewById(R.id.native_ad_body)).getText().toString());
        assertEquals("Install", ((Button) parent.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        assertNotNull(((ImageView) parent.findViewById(R.id.native_ad_icon)).getDrawable());
        assertEquals(1, ((ViewGroup) parent.findViewById(R.id.ad_choices_container)).getChildCount());
        // The title sits two levels below the container whose children are swapped; index 1 holds
        // the text block, which is drawn in front.
        ViewGroup swap = (ViewGroup) title.getParent().getParent();
        assertSame("the text block is swapped in front", parent.findViewById(R.id.native_ad_text_info), swap.getChildAt(1));
        // Lays the parent out at 360 dp so the widths below are measured; views that were never
        // laid out have width 0.
        Recorder.layOut(parent);
        assertTrue("the title gets room", title.getWidth() > 0);
        assertTrue("the body gets room", parent.findViewById(R.id.native_ad_body).getWidth() > 0);

        // The title and the call-to-action button each report one click.
        title.performClick();
        parent.findViewById(R.id.native_ad_call_to_action).performClick();
        assertEquals(2, Recorder.count("ads_clicked", "fan-native"));
    }

    @Test
    public void removeFromParentHidesAndRequestsAgainAndDestoryReleases() {
        SingleBanner banner = banner(1, "dfp-banner");
        banner.preload();
        answer();
        // removeFromParent hides the view with GONE and at once sends a second request.
        banner.removeFromParent();
        assertEquals(View.GONE, banner.getPublisherAdView().getVisibility());
        assertEquals(2, requests("dfp-banner"));

        banner.destory();
        assertEquals(0, parent.getChildCount());
        assertNull(banner.getPublisherAdView());
        // The reply to that second request arrives after destory, and no event is recorded for it.
        answer();
        assertEquals(Collections.singletonList("loaded"), recorder.events);
    }

    @Test
    public void clickAppEventOpensTheAppStore() {
        SingleBanner banner = banner(1, "dfp-banner");
        // Only the "click" event opens the store, and its value becomes the id in the market URI.
        banner.onAppEvent("other", "com.example.game");
        assertNull(Recorder.openedStorePage());
        banner.onAppEvent("click", "com.example.game");
        assertEquals("market://details?id=com.example.game", Recorder.openedStorePage());
        assertEquals(1, Recorder.count("ads_clicked", "dfp-banner"));
    }

    @Test
    public void adEventsAreReportedWithTheAdUnitId() {
        SingleBanner banner = banner(1, "dfp-events");
        banner.preload();
        answer();
        // The click on the shown view adds ads_clicked, so each of the four events appears exactly
        // once for this unit.
        banner.getPublisherAdView().performClick();
        for (String event : Arrays.asList("ads_request", "ads_loaded", "ads_showed", "ads_clicked")) {
            assertEquals(event, 1, Recorder.count(event, "dfp-events"));
        }
    }
}
