package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adnetwork.FakeAdServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listens to slots as an app would and writes down what it hears, one word a callback.
 */
class Recorder implements AdsListener, MkCustomInterstitialListener {
    /**
     * Kept in callback order. Tests compare whole lists, so any extra callback fails them.
     */
    final List<String> events = new ArrayList<>();

    @Override
    public void onAdsLoaded(AdType adType) {
        events.add("loaded");
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode errorCode) {
        events.add("failed " + errorCode);
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        events.add("expanded");
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        events.add("collapsed");
    }

    @Override
    public void onAdsClicked(AdType adType) {
        events.add("clicked");
    }

    @Override
    public void onInterstitialAdOpened(SingleInterstitial interstitial) {
        events.add("opened");
    }

    @Override
    public void onInterstitialAdOpenedFailed(SingleInterstitial interstitial) {
        events.add("open failed");
    }

    @Override
    public void onInterstitialAdFailedToLoad(SingleInterstitial interstitial, String error) {
        events.add("load failed");
    }

    @Override
    public void onInterstitialAdClosed(SingleInterstitial interstitial) {
        events.add("closed");
    }

    static Activity activity() {
        // Taken through create, start and resume, so views can be attached to its window.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the main looper's clock run on by the given ms, so that stand-ins answer. */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void answer() {
        // One round-trip of the fake server, enough for a request sent earlier to be answered.
        idle(FakeAdServer.LATENCY_MS);
    }

    /** Measures and lays out a view at a phone's width, 360 dp, as its window would. */
    static void layOut(View view) {
        // At density 2 this is 720 px. The height is left to the content.
        int width = (int) (360 * view.getResources().getDisplayMetrics().density);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    /** Waits on real time for java.util.Timer tasks, then runs what they posted. */
    static void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
        // idle() runs only what is due now and does not move the clock.
        shadowOf(getMainLooper()).idle();
    }

    /** How many times AdsMsg reported the event for the ad unit. */
    static int count(String event, String adUnitId) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsMsg")) {
            // Must match AdsMsg's "event adUnitId" line exactly.
            if (item.msg.equals(event + " " + adUnitId)) {
                count++;
            }
        }
        return count;
    }

    static int requests(String adUnitId) {
        return count("ads_request", adUnitId);
    }

    /** The store page that the app last asked to open, or null. */
    static String openedStorePage() {
        // Each call consumes one started intent, so a second call sees the next one or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Checked through a mask, since other flags may be set too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent.getDataString();
    }

    /** Sets a private field, such as a slot's load time stamp. */
    static void set(Object target, String name, Object value) throws Exception {
        // A Class target sets a static field. getDeclaredField finds only fields declared on that
        // exact class, not inherited ones.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    /** Backdates a slot's load stamp by the 30-minute validity period, so its ad is expired. */
    static void expire(Object slot) throws Exception {
        set(slot, "mValidCounter", System.currentTimeMillis() / 1000 - 30 * 60);
    }

    /** An Audience Network banner view whose load call throws, as an SDK's may. */
    static AdView throwingAdView(Activity activity) {
        // Subclassed so that only loadAd changes.
        return new AdView(activity, "throws", AdSize.BANNER_HEIGHT_50) {
            @Override
            public void loadAd() {
                throw new IllegalStateException();
            }
        };
    }

    /** A new AdsManager for each test: the singleton's queue would outlive the test. */
    static void newAdsManager() throws Exception {
        set(AdsManager.class, "sInstance", null);
    }
}
