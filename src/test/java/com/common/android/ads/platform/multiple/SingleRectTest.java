/*
 * Checks a single rectangle ad slot under Robolectric: preloading, showing, refreshing, pausing,
 * recycling and destroying it. Each test builds a slot with rect() and calls preload. It then uses
 * Recorder's answer, idle and sleep calls to let the stub ad servers reply before it asserts.
 * Results are read from the recorder's event strings, from request and report counts, and from the
 * slot's views and layout params.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.android.ads.R;
import com.common.android.ads.tools.AdsTools;
import com.mopub.mobileads.MoPubView;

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
public class SingleRectTest {
    private Activity activity;
    private LinearLayout parent;
    /**
     * Every slot built here reports to this listener, so its events list holds the callbacks of
     * all slots in a test, in order.
     */
    private final Recorder recorder = new Recorder();
    /**
     * Holds only the slot from the latest rect() call, which tearDown destroys.
     */
    private SingleRect rect;

    @Before
    public void setUp() {
        activity = Recorder.activity();
        parent = new LinearLayout(activity);
        activity.setContentView(parent);
    }

    @After
    public void tearDown() {
        if (rect != null) {
            rect.destory();
        }
    }

    /**
     * Builds a slot with a new MkMultipleRects manager each time and stores it in the rect field
     * before returning it.
     */
    private SingleRect rect(int vendor, String unitId) {
        rect = new SingleRect.Builder(activity).setManager(new MkMultipleRects()).setAdVendor(vendor)
                .setAdUnitId(unitId).setAdListener(recorder).build();
        return rect;
    }

    @Test
    public void loadsAndShowsInItsParentWithMargins() {
        SingleRect ad = rect(2, "fan-rect");
        ad.preload();
        answer();
        assertEquals(Collections.singletonList("loaded"), recorder.events);
        assertTrue(ad.isLoad());

        assertTrue(ad.showIn(parent, 30));
        assertSame(parent, ad.getParent());
        // The cast to int comes before the integer halving. At Robolectric's default mdpi density,
        // 30 dp is 30 px, so each side gets 15; a 31 px width would also give 15.
        int margin = (int) AdsTools.convertDpToPixel(30) / 2;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ad.getLayoutParams();
        assertEquals(margin, params.leftMargin);
        assertEquals(margin, params.rightMargin);
        // The top margin is compared as a raw 10, unlike the side margins, which are derived from
        // dp.
        assertEquals(10, params.topMargin);
    }

    @Test
    public void shownSlotRefreshesAfterTheIntervalAndAHiddenOneDoesNot() throws Exception {
        SingleRect ad = rect(2, "fan-rect");
        // Must be set before preload. With a 200 ms interval, a 400 ms sleep leaves room for
        // exactly one more load while the slot is shown.
        ad.mRefreshInterval = 200;
        ad.preload();
        answer();
        ad.showIn(parent, 0);
        Recorder.sleep(400);
        answer();
        assertEquals(Arrays.asList("loaded", "loaded"), recorder.events);

        // Once hidden, the slot gets a further 400 ms but must record no third load.
        ad.setShowed(false);
        Recorder.sleep(400);
        answer();
        assertEquals(Arrays.asList("loaded", "loaded"), recorder.events);
    }

    @Test
    public void expiredAdIsNotShown() throws Exception {
        SingleRect ad = rect(4, "fan-native-rect");
        ad.preload();
        answer();
        Recorder.expire(ad);
        // The expired ad is refused, and nothing is added to the parent.
        assertFalse(ad.showIn(parent, 0));
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void noFillIsReportedAndRetriedAfterFiveSeconds() {
        // The stub servers answer an empty unit id with no fill.
        SingleRect ad = rect(1, "");
        ad.preload();
        answer();
        assertEquals(Collections.singletonList("failed NETWORK_NO_FILL"), recorder.events);
        ad.preload();
        // The second preload is refused for 5000 ms after the failure: at 4900 ms there is still
        // one request, and at 4900 + 100 ms a second one goes out.
        idle(4900);
        assertEquals("refused until the retry", 1, requests(""));
        idle(100);
        assertEquals(2, requests(""));
    }

    @Test
    public void refreshAfterTheReloadTimerIsCancelledDoesNotCrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The refresh timer fires on another thread, so its exceptions are caught by the default
        // handler. That handler is swapped here and restored in finally so it cannot leak into
        // other tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            SingleRect ad = rect(2, "fan-rect");
            ad.mRefreshInterval = 100;
            ad.preload();
            answer();
            ad.showIn(parent, 0);
            ad.cancelReloadTimer();
            Recorder.sleep(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void loadCallThatThrowsLeavesTheSlotFreeToLoadAgain() throws Exception {
        // Each slot's load call throws: the first through its null unit id, the others through
        // replaced ad views.
        SingleRect dfp = rect(1, null);
        SingleRect fan = rect(2, "fan-rect");
        Recorder.set(fan, "fanAdView", Recorder.throwingAdView(activity));
        SingleRect mopub = rect(5, "mopub-rect");
        Recorder.set(mopub, "mMopubAdView", new MoPubView(activity) {
            @Override
            public void loadAd() {
                throw new IllegalStateException();
            }
        });
        for (SingleRect ad : Arrays.asList(dfp, fan, mopub)) {
            ad.preload();
            ad.preload();
        }
        // Three slots with two preloads each give six failures. So after a throw, the second
        // preload must reach the SDK again rather than being refused as still loading.
        assertEquals(Collections.nCopies(6, "failed NETWORK_INVALID_STATE"), recorder.events);
    }

    @Test
    public void pausedSlotSendsNothingAndResumeReloadsMissingOrExpiredAds() throws Exception {
        SingleRect ad = rect(1, "dfp-rect");
        ad.pause();
        // While paused, preload must send no request at all.
        ad.preload();
        assertEquals(0, requests("dfp-rect"));
        ad.resume();
        ad.preload();
        assertEquals("refused while loading", 1, requests("dfp-rect"));
        answer();
        ad.resume();
        assertEquals("a loaded ad is kept", 1, requests("dfp-rect"));

        SingleRect fan = rect(4, "fan-native-rect");
        fan.preload();
        answer();
        // After expiry, resume alone must start a second load.
        Recorder.expire(fan);
        fan.resume();
        answer();
        assertEquals(2, Recorder.count("ads_loaded", "fan-native-rect"));
    }

    @Test
    public void nativeRectFillsItsLayoutAndReportsClicks() {
        SingleRect ad = rect(4, "fan-native-rect");
        ad.preload();
        answer();
        // The expected strings are the ones the NativeAd stub builds from the placement id.
        assertEquals("Title of fan-native-rect", text(ad, R.id.native_ad_title));
        assertEquals("Liked for fan-native-rect", text(ad, R.id.native_ad_social_context));
        assertEquals("Body of fan-native-rect", text(ad, R.id.native_ad_body));
        assertEquals("Install", text(ad, R.id.native_ad_call_to_action));
        assertNotNull(((ImageView) ad.findViewById(R.id.native_ad_icon)).getDrawable());
        assertEquals(1, ((ViewGroup) ad.findViewById(R.id.ad_choices_container)).getChildCount());
        assertNotNull(ad.findViewById(R.id.native_ad_media).getBackground());
        Recorder.layOut(ad);
        assertTrue("the title gets room", ad.findViewById(R.id.native_ad_title).getWidth() > 0);
        assertTrue("the body gets room", ad.findViewById(R.id.native_ad_body).getWidth() > 0);

        // Each of these four views must report its own click, so the count reaches 4.
        for (int id : new int[]{R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_icon, R.id.native_ad_call_to_action}) {
            ad.findViewById(id).performClick();
        }
        assertEquals(4, Recorder.count("ads_clicked", "fan-native-rect"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void coverRecycleAndRemoveFromParent() {
        SingleRect ad = rect(2, "fan-rect");
        ad.preload();
        answer();
        ad.showIn(parent, 0);
        idle(100);
        assertFalse(ad.isCover());

        FrameLayout small = new FrameLayout(activity);
        parent.addView(small, new LinearLayout.LayoutParams(100, 100));
        ad.removeFromParent();
        assertNull(ad.getParent());
        small.addView(ad, new FrameLayout.LayoutParams(300, 300));
        idle(100);
        // A 300x300 slot inside a 100x100 frame is only partly visible.
        assertTrue("a slot partly hidden is covered", ad.isCover());
        small.scrollTo(0, 1000);
        assertTrue("a slot wholly hidden is covered", ad.isCover());

        // The holder's item view does not contain the slot, so it stays attached.
        ad.handleRecycle(new RecyclerView.ViewHolder(new FrameLayout(activity)) {
        });
        assertSame(small, ad.getParent());
        parent.removeView(small);
        FrameLayout item = new FrameLayout(activity);
        item.addView(small);
        // This item now contains the slot's parent, so recycling it detaches the slot.
        ad.handleRecycle(new RecyclerView.ViewHolder(item) {
        });
        assertNull(ad.getParent());
    }

    @Test
    public void destoryedSlotRunsNoQueuedRetry() {
        SingleRect ad = rect(5, "");
        ad.preload();
        answer();
        ad.destory();
        // A full 5000 ms passes after destroy, yet the request count stays at the first one.
        idle(5000);
        assertEquals(1, requests(""));
    }
}
