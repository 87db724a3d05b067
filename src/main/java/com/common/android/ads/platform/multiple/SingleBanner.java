/*
 * Manages one banner slot that loads an ad from one of several ad networks, chosen by an integer
 * vendor code, and shows its view inside a FrameLayout parent. preload() drops duplicate requests,
 * then posts a vendor-specific load to the UI thread. The network listeners then either mark the
 * banner loaded and ask the manager to auto-show, or put it into AdsManager's queue;
 * pickFromQueue() requests again from there. showAtTop() attaches and reveals the view, clears the
 * loaded flag and, when a fresh ad was shown, arms a Timer that reaches preload() through a
 * main-looper Handler. Instances come from Builder and must be torn down with destory().
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.R;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Banner bean
 */
@SuppressWarnings("ALL")
public class SingleBanner implements AppEventListener {
    /**
     * Log tag, also read from the static Builder.build().
     */
    private static String TAG = SingleBanner.class.getSimpleName();
    /**
     * View for vendor 1, created lazily by initDfpBanner() on the first DFP preload.
     */
    private PublisherAdView publisherAdView;
    protected AdsListener adsListener;
    /**
     * One listener instance is reused for every DFP load; destory() sets it to null.
     */
    private DFPAdListener dfpAdListener = new DFPAdListener();
    private Activity mContext;
    private String mAdUnitId;
    private int mAdVendor;
    /**
     * In-flight request count. dfpBannerPreload(), mopubBannerPreload() and fanBannerPreload()
     * increment it, and every load or fail callback decrements it, clamped at zero. preload()
     * refuses while it is above zero.
     */
    protected int loadingCounter = 0;
    private MoPubView mMopubAdView;
    /**
     * Set true by a successful load callback. Cleared by each vendor preload method before its
     * request and by resetLoadedStatus(), which runs at the end of every showAtTop().
     */
    private boolean isLoad = false;
    private FrameLayout mAdViewParent;
    private com.facebook.ads.AdView fanAdView;
    private NativeAd fanNativeAd;
    private LinearLayout fanNativeAdLayout, fanNativeAdTextInfoLayout;
    /**
     * Zero means the native slide animation is stopped. Above zero, its parity picks which of the
     * text block and media view slides next. pause() resets it to zero, which also ends the
     * onAnimationEnd loop.
     */
    private int fanNativeAnimationIndex = 0;
    private MediaView fanNativeMediaView;
    private Animation fanNativeAdAnimationOut, fanNativeAdAnimationIn;
    /**
     * Bound to the main looper so that preload() and animation work run on the UI thread even when
     * the Timer thread sends the message. It handles what codes 60001 (reload) and 10001 (restart
     * animation).
     */
    protected Handler mReloadHandler = null;
    protected Timer mTimer = null;
    protected int mRefreshInterval = 15000;
    /**
     * Only compared with the interval passed to resetReloadTimer() to choose the log level.
     */
    protected int mReloadInterval = 5000;
    private final int MSG_RE_CREATE_TIMER = 60005;
    /**
     * Zero-based slot number. Logs print index + 1, and it stays -1 until setIndex() is called.
     */
    private int index = -1;
    private MkMultipleBanners manager;
    private List<SingleBanner> mSingleBannerContainer;
    /**
     * Toggled by resume() and pause(). preload() refuses requests while false, and the handler
     * skips the animation restart while false.
     */
    private boolean bActive = true;
    //validity period of a loaded FAN ad, in seconds
    private static final long AD_VALID_INTERVAL = 30 * 60;
    /**
     * Load time in epoch seconds, or -1 when nothing valid is recorded. Only the FAN banner and
     * FAN native load callbacks set it, so only those vendors can expire.
     */
    private long mValidCounter = -1;
    /**
     * True while a reload Timer is pending or the banner waits in AdsManager's queue, and
     * preload() refuses requests while it is set. It is cleared by pickFromQueue(),
     * cancelReloadTimer(), the timer task and the DFP and MoPub load callbacks.
     */
    private boolean mReloadTimerOn = false;

    /**
     * Creates the handler straight away, so a timer armed before any other call can still post its
     * reload message.
     */
    protected SingleBanner(@NonNull Activity context) {
        mContext = context;
        initReloadHandler();
    }

    public List<SingleBanner> getSingleBannerContainer() {
        return mSingleBannerContainer;
    }

    public void setSingleBannerContainer(List<SingleBanner> singleBannerContainer) {
        this.mSingleBannerContainer = singleBannerContainer;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public int getAdVendor() {
        return mAdVendor;
    }

    public void setAdVendor(int adVendor) {
        this.mAdVendor = adVendor;
    }

    public FrameLayout getAdViewParent() {
        return mAdViewParent;
    }

    public void setAdViewParent(FrameLayout adViewParent) {
        mAdViewParent = adViewParent;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Reloads when nothing is loaded or the loaded ad is expired. For an expired ad, the loaded
     * flag is reset first, because otherwise preload()'s already-loaded guard would drop the
     * request. For example, a FAN ad loaded 31 minutes ago is past the 1800-second window, so it
     * is reset and requested again.
     */
    public void resume() {
        bActive = true;
        AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " <-resume->");
        if (!isLoad() || isAdExpired()) {
            if (isAdExpired()) {
                resetLoadedStatus();
                AdsLog.e(mContext, TAG, "Ad_" + (getIndex() + 1) + " is expired,reload again...Ad Unit id = " + getAdUnitId());
            }
            preload();
        }

        // For the native vendor, a visible layout with the animation stopped (pause() zeroed the
        // index) gets message 10001 one second later to restart the slide loop.
        if (getAdVendor() == 4
                && getAdView().getVisibility() == View.VISIBLE
                && fanNativeAnimationIndex == 0) {
            mReloadHandler.sendEmptyMessageDelayed(10001, 1000);
        }
    }

    /**
     * Marks the banner inactive so preload() and the animation restart are both blocked. If the
     * native animation was running, it is stopped and the media view is hidden;
     * updateFanNativeAdAnimation() makes the media view visible again.
     */
    public void pause() {
        bActive = false;
        AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " <-pause->");
        if (fanNativeAnimationIndex > 0) {
            fanNativeAnimationIndex = 0;
            AdsLog.d(mContext, TAG, "stop fan native ad's animation");
            if (fanNativeAdTextInfoLayout != null) {
                fanNativeAdTextInfoLayout.clearAnimation();
            }
            if (fanNativeMediaView != null) {
                fanNativeMediaView.clearAnimation();
                fanNativeMediaView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * Tablets take their size from AdsTools, in dp; phones use a fixed 320x50. The unit id and the
     * shared DFP listener are attached last.
     */
    private void initDfpBanner() {
        publisherAdView = new PublisherAdView(mContext.getApplicationContext());
        List<AdSize> adSizes;
        if (AdsTools.isTablet(mContext)) {
            int[] size = AdsTools.getAdjustBannerSize4Tablet(mContext);
            if (size == null) {
                Log.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            }
            Log.d(TAG, "Get banner size for tablet: width = " + size[0] + ",height = " + size[1]);
            adSizes = Arrays.asList(new AdSize(size[0], size[1]));
            publisherAdView.setAdSizes(adSizes.toArray(new AdSize[adSizes.size()]));
        } else {
            adSizes = Arrays.asList(new AdSize(320, 50));
        }

        if (adSizes != null && !adSizes.isEmpty()) {
            publisherAdView.setAdSizes(adSizes.toArray(new AdSize[adSizes.size()]));
        } else {
            Log.e(TAG, "Banner sizes is null");
        }

        publisherAdView.setAdUnitId(mAdUnitId);
        publisherAdView.setAdListener(dfpAdListener);
    }

    /**
     * Autorefresh is turned off so that new MoPub requests come only from this class's timer and
     * queue logic. Sizes are converted from dp to pixels; at density 2.0, 320x50 dp becomes
     * 640x100 px.
     */
    private void initMopubBanner() {
        mMopubAdView = new MoPubView(mContext);
        mMopubAdView.setAdUnitId(getAdUnitId());
        mMopubAdView.setAutorefreshEnabled(false);
        mMopubAdView.setBannerAdListener(getMopubBannerAdListener());

        int oHeight, oWidth;
        if (AdsTools.isTablet(mContext)) {
            int[] size = AdsTools.getAdjustBannerSize4Tablet(mContext);
            if (size == null) {
                Log.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            }
            oHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size[1], mContext.getResources().getDisplayMetrics());
            oWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size[0], mContext.getResources().getDisplayMetrics());
        } else {
            oHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
            oWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mContext.getResources().getDisplayMetrics());
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(oWidth, oHeight);
        mMopubAdView.setLayoutParams(lp);

    }

    /**
     * The FAN banner is 90 high on tablets and 50 on phones. Each view gets a fresh FANAdListener
     * bound to this banner.
     */
    protected void initFanBanner() {
        com.facebook.ads.AdSize fansize;
        if (AdsTools.isTablet(mContext)) {
            fansize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        } else {
            fansize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        }
        fanAdView = new com.facebook.ads.AdView(mContext, getAdUnitId(), fansize);
        fanAdView.setAdListener(new FANAdListener());
    }

    public boolean isLoad() {
        return isLoad;
    }

    /**
     * Also clears the load timestamp, so isAdExpired() returns false until the next FAN load
     * records a time.
     */
    public void resetLoadedStatus() {
        isLoad = false;
        resetAdVaildCounter();
    }

    /**
     * Takes this banner out of the request queue and sends a new request.
     */
    public synchronized void pickFromQueue() {
        AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " is picked from request queue,will try to send new request.Ad Unit id =" + getAdUnitId());
        // Cleared before calling preload(), because otherwise its reload-mechanism guard would
        // drop this request.
        mReloadTimerOn = false;
        preload();
    }

    /**
     * Puts this banner into the request queue after a failed load.
     */
    private void cache2Queue() {
        AdsManager.getInstance(mContext).cacheToQueue(this);
        // Blocks every other preload() until the queue hands the banner back through
        // pickFromQueue() or a load callback clears the flag.
        mReloadTimerOn = true;
    }

    /**
     * The guards run in this order: already loaded, request in flight, reload timer or queue
     * pending, paused. Each guard logs and returns without any request.
     */
    public synchronized void preload() {
        if (isLoad()) {
            AdsLog.d(mContext.getApplicationContext(), TAG, "Ad_" + (getIndex() + 1) + " already loaded,will cancel new request.Ad Unit id =" + getAdUnitId());
            return;
        }

        if (loadingCounter > 0) {
            AdsLog.d(mContext.getApplicationContext(), TAG, "Ad_" + (getIndex() + 1) + " is loading,will cancel new request.Ad Unit id =" + getAdUnitId());
            return;
        }

        if (mReloadTimerOn) {
            AdsLog.d(mContext.getApplicationContext(), TAG, "Ad_" + (getIndex() + 1) + "'s self-reload mechanism is running, will cancel new request,Ad Unit id =" + getAdUnitId());
            return;
        }

        if (!isActive()) {
            AdsLog.d(mContext.getApplicationContext(), TAG, "Ad_" + (getIndex() + 1) + " is paused, will cancel new request,Ad Unit id =" + getAdUnitId());
            return;
        }

        AdsLog.d(mContext.getApplicationContext(), TAG, "sending a request to load Ad.....Ad Unit id =" + getAdUnitId());
        // The ads_request event is sent before the vendor is dispatched, so it is counted even for
        // vendor codes the switch ignores.
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
        if (mContext instanceof Activity) {
            // The load is posted to the UI thread because it creates and drives views, and
            // preload() can be reached from listener callbacks and pickFromQueue().
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Vendor 1 loads DFP, 2 loads a FAN banner, 5 loads MoPub and 4 loads a FAN
                    // native ad; any other value sends no request.
                    switch (getAdVendor()) {
                        case 1:
                            dfpBannerPreload();
                            break;
                        case 2:
                            fanBannerPreload();
                            break;
                        case 5:
                            mopubBannerPreload();
                            break;
                        case 4:
                            fanNativePreload();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    /**
     * Creates the view on first use. The app event listener is set to this object, so a "click"
     * app event reaches onAppEvent(); the request carries an openInStore custom-targeting pair.
     */
    private void dfpBannerPreload() {
        if (publisherAdView == null) {
            initDfpBanner();
        }
        isLoad = false;
        loadingCounter++;
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addCustomTargeting("openInStore", "_yes").build();
        publisherAdView.setAppEventListener(this);
        // If loadAd throws, the listener hears of the failure and the loading count is taken back,
        // so a later preload() can try again.
        try {
            publisherAdView.loadAd(adRequest);
        } catch (Exception e) {
            loadingCounter--;
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    /**
     * The counter is raised before loadAd(); the MoPub BannerAdListener lowers it on load or
     * failure.
     */
    private void mopubBannerPreload() {
        if (mMopubAdView == null) {
            initMopubBanner();
        }
        isLoad = false;
        loadingCounter++;
        mMopubAdView.loadAd();
    }

    /**
     * Creates the FAN banner view on first use. A synchronous exception from loadAd() undoes the
     * counter increment and reports NETWORK_INVALID_STATE, as the DFP path does.
     */
    private void fanBannerPreload() {
        if (fanAdView == null) {
            initFanBanner();
        }
        isLoad = false;
        loadingCounter++;
        try {
            fanAdView.loadAd();
        } catch (Exception e) {
            loadingCounter--;
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    /**
     * Inflated only once. Passing the parent with attachToRoot false gives the layout FrameLayout
     * layout params without adding it, which is why getLayoutParams() can be resized below; show()
     * or showAtTop() adds it later.
     */
    private void initFanNativeAdLayout() {
        if (fanNativeAdLayout != null) {
            return;
        }
        fanNativeAdLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_fan_native_ad_diy, mAdViewParent, false);


        int oHeight, oWidth;
        if (AdsTools.isTablet(mContext)) {
            int[] size = AdsTools.getAdjustBannerSize4Tablet(mContext);
            if (size == null) {
                Log.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            }
            oHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size[1], mContext.getResources().getDisplayMetrics());
            oWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size[0], mContext.getResources().getDisplayMetrics());
        } else {
            oHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
            oWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mContext.getResources().getDisplayMetrics());
        }
        fanNativeAdLayout.getLayoutParams().width = oWidth;
        fanNativeAdLayout.getLayoutParams().height = oHeight;
    }

    /**
     * A new NativeAd is made for each request. FANNativeAdListener ignores callbacks whose ad is
     * no longer the one held in fanNativeAd.
     */
    private void fanNativePreload() {
        initFanNativeAdLayout();
        fanNativeAd = new NativeAd(mContext.getApplicationContext(), getAdUnitId());
        fanNativeAd.setAdListener(new FANNativeAdListener());
        AdSettings.addTestDevice("489c9c0b-0ccd-41c1-b266-c64b9440e31f");
        fanNativeAd.loadAd();
    }

    /**
     * Throws when no parent has been set. Otherwise it attaches the view if it is detached and
     * then runs the full showAtTop() sequence.
     */
    public synchronized void show() {
        if (mAdViewParent == null) {
            throw new RuntimeException(new Throwable("AdViewParent should not be null!"));
        }
        if (getAdView() != null) {
            if (getAdView().getParent() == null) {
                mAdViewParent.addView(getAdView());
            }
        }
        showAtTop();
    }

    public MkMultipleBanners getManager() {
        return manager;
    }

    public void setManager(MkMultipleBanners manager) {
        this.manager = manager;
    }

    /**
     * Maps the vendor code to its view. It returns null for an unknown vendor or before that
     * vendor's view exists, so callers check for null.
     */
    private View getAdView() {
        View result = null;
        switch (getAdVendor()) {
            case 1:
                result = publisherAdView;
                break;
            case 2:
                result = fanAdView;
                break;
            case 5:
                result = mMopubAdView;
                break;
            case 4:
                result = fanNativeAdLayout;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Only acts when the view is attached to this banner's own parent. It hides the view rather
     * than detaching it and then asks for a new ad.
     */
    public synchronized void removeFromParent() {
        if (getAdView() == null) {
            return;
        }
        if (getAdView() != null && getAdView().getParent() != null) {
            if (getAdView().getParent() == mAdViewParent) {// remove from parent
                getAdView().setVisibility(View.GONE);
                AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " was removed,will send a new request, with ad unit = " + getAdUnitId());
                preload();
            }
        }
    }

    /**
     * Moves the view into mAdViewParent when it is detached or attached elsewhere, then makes it
     * visible and logs a show event.
     */
    public synchronized void showAtTop() {
        if (getAdView() == null) {// ad view not created yet
            return;
        }
        if (getAdView().getParent() == null) {//first show
            mAdViewParent.addView(getAdView());
        } else {
            if (getAdView().getParent() != mAdViewParent) {//attached to another parent
                ((ViewGroup) getAdView().getParent()).removeView(getAdView());
                mAdViewParent.addView(getAdView());
            }
        }
        getAdView().setVisibility(View.VISIBLE);
        AdsMsg.sendAdsEvent("ads_showed", getAdUnitId());
        // A loaded flag here means a fresh ad is being shown, so a reload is scheduled about 12
        // seconds later. Without the flag, an older ad stays on top because the other slots have
        // failed.
        if (isLoad()) {
            AdsLog.e(mContext.getApplicationContext(), TAG, "Ad_" + (getIndex() + 1) + " show at top with unit id = " + getAdUnitId());
            resetReloadTimer(12000);//if ads is loaded, replenish the reload timer again
            // The native slide loop starts only if it is not already running (index zero) and the
            // banner is active.
            if (getAdVendor() == 4 && isActive() && fanNativeAnimationIndex == 0) {
                updateFanNativeAdAnimation();
            }
        } else {
            AdsLog.e(mContext, TAG, "Ad_" + (getIndex() + 1) + " keep showing at top( Since other ads are all failed ) with unit id = " + getAdUnitId());
        }
        // Cleared after every show, so the next preload() is not dropped by the already-loaded
        // guard.
        resetLoadedStatus();
    }

    /**
     * The timer, handler and AdsManager's queue are cleared first, so no pending reload can call
     * preload() after mContext is cleared below. The instance must not be used after this.
     */
    public synchronized void destory() {
        // Cancels the timer and leaves the queue first; the view teardown comes after.
        cancelReloadTimer();
        AdsManager.getInstance(mContext).removeFromQueue(this);
        if (mAdViewParent != null) {
            mAdViewParent.removeAllViews();
        }

        if (publisherAdView != null) {
            publisherAdView.destroy();
            publisherAdView = null;
        }

        if (fanAdView != null) {
            // removeAllViews() on the FAN view's parent clears that parent of all its children,
            // not only this view.
            if (fanAdView.getParent() != null) {
                ((ViewGroup) fanAdView.getParent()).removeAllViews();
            }
            fanAdView.destroy();
            fanAdView = null;
        }

        if (fanNativeAd != null) {
            fanNativeAd.destroy();
            fanNativeAd = null;
        }

        if (fanNativeMediaView != null) {
            if (fanNativeMediaView.getParent() != null) {
                ((ViewGroup) fanNativeMediaView.getParent()).removeAllViews();
            }
            fanNativeMediaView.removeAllViews();
            fanNativeMediaView.destroy();
            fanNativeMediaView = null;
        }

        if (mMopubAdView != null) {
            mMopubAdView.destroy();
            mMopubAdView = null;
        }
        // Dropping pending messages stops queued reload or animation messages from reaching
        // preload() or updateFanNativeAdAnimation().
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        adsListener = null;
        dfpAdListener = null;
        mContext = null;
    }

    public View getPublisherAdView() {
        return publisherAdView;
    }

    /**
     * Only an app event named "click" acts. Its data is passed to AdsTools.openAppStore() and a
     * click event is logged; every other name is only logged.
     */
    @Override
    public void onAppEvent(String name, String data) {
        AdsLog.d(mContext, TAG, "AppEvent name = " + name + ",data = " + data);
        if (!TextUtils.isEmpty(name)) {
            if (name.equals("click")) {
                AdsTools.openAppStore(mContext, data);
                AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
            }
        }
    }

    /**
     * Each call builds a new listener that shares this banner's counter and flags;
     * initMopubBanner() attaches one per view.
     */
    private MoPubView.BannerAdListener getMopubBannerAdListener() {
        return new MoPubView.BannerAdListener() {

            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                loadingCounter--;
                // The clamp keeps an extra callback from driving the count negative. With a
                // negative count, the "> 0" in-flight guard would still pass, but later increments
                // would be thrown off.
                if (loadingCounter < 0) {
                    loadingCounter = 0;
                }
                isLoad = true;
                AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
                AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog  onBannerLoaded.Ad Unit id = " + getAdUnitId());
                if (adsListener != null) {
                    adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
                }
                //make sure this ad showed at top
                if (getManager() != null) {
                    // Lets the manager decide which slot goes on top now that this one holds a
                    // fresh ad.
                    getManager().handleAutoShow();
                }

                // A successful load ends any queued or timed reload state, so later preload()
                // calls are not blocked.
                mReloadTimerOn = false;
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                loadingCounter--;
                if (loadingCounter < 0) {
                    loadingCounter = 0;
                }
                AdsLog.d(mContext.getApplicationContext(), TAG, "Mopub Banner ad failed to load.Ad Unit id = " + getAdUnitId());
                if (adsListener != null) {
                    adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
                }
                // A failed request parks the banner in AdsManager's queue instead of retrying at
                // once.
                cache2Queue();
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                // open canvas
                AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog onBannerExpanded. Ad Unit id = " + getAdUnitId());
                if (adsListener != null) {
                    adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                }
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
                // close canvas
                if (adsListener != null) {
                    adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                }

            }
        };
    }

    /**
     * DFP callbacks mirror the MoPub ones: the count is lowered on load and on failure, a failure
     * is queued, and a success auto-shows and clears the reload flag.
     */
    private class DFPAdListener extends com.google.android.gms.ads.AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (adsListener != null) {
                adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            loadingCounter--;
            if (loadingCounter < 0) {
                loadingCounter = 0;
            }

            AdsLog.d(mContext.getApplicationContext(), TAG, "DFP Banner ad failed to load.Ad Unit id = " + getAdUnitId());
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
            }
            cache2Queue();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            // Leaving the application is the only click signal this listener reports.
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // open canvas callback
            AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog onBannerExpanded. Ad Unit id = " + getAdUnitId());
            if (adsListener != null) {
                adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            loadingCounter--;
            if (loadingCounter < 0) {
                loadingCounter = 0;
            }
            isLoad = true;
            AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
            AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog  onBannerLoaded.Ad Unit id = " + getAdUnitId());
            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
            }

            //when one ad request is loaded, it will be showed at top
            //so make sure this ad showed at top
            if (getManager() != null) {
                getManager().handleAutoShow();
            }
            mReloadTimerOn = false;

        }
    }

    /**
     * Unlike the DFP and MoPub listeners, a FAN load does not clear mReloadTimerOn. Instead it
     * records the load time that isAdExpired() checks.
     */
    private class FANAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            loadingCounter--;
            if (loadingCounter < 0) {
                loadingCounter = 0;
            }
            AdsLog.d(mContext.getApplicationContext(), TAG, "FAN Banner ad failed to load.Ad Unit id = " + getAdUnitId() + "\n " + adError.getErrorMessage());
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
            }
            cache2Queue();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            loadingCounter--;
            if (loadingCounter < 0) {
                loadingCounter = 0;
            }
            isLoad = true;
            updateAdValidCounter();
            AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog  onBannerLoaded.Ad Unit id = " + getAdUnitId());
            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
            }
            AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());

            //when one ad request is loaded, it will be showed at top
            //so make sure this ad showed at top
            if (getManager() != null) {
                getManager().handleAutoShow();
            }

        }

        @Override
        public void onAdClicked(Ad ad) {
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            AdsLog.i(mContext.getApplicationContext(), TAG, "FAN  onLoggingImpression");
        }

    }

    /**
     * The native listener lowers the count in both callbacks, but loaded state, expiry and
     * auto-show happen only for the current NativeAd.
     */
    private class FANNativeAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            loadingCounter--;
            if (loadingCounter < 0) {
                loadingCounter = 0;
            }
            AdsLog.d(mContext.getApplicationContext(), TAG, "FAN Banner ad failed to load.Ad Unit id = " + getAdUnitId() + "\n " + adError.getErrorMessage());
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
            }
            cache2Queue();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            loadingCounter--;
            if (loadingCounter < 0) {
                loadingCounter = 0;
            }
            // A callback from an older NativeAd, replaced by a later fanNativePreload(), is
            // ignored after the count is adjusted.
            if (fanNativeAd == null || fanNativeAd != ad) {
                return;
            }

            //prepare layout
            fanNativeAd.unregisterView();
            inflateAd(fanNativeAd, fanNativeAdLayout, mContext);

            isLoad = true;
            updateAdValidCounter();
            AdsLog.i(mContext.getApplicationContext(), TAG, "JavaLog  onBannerLoaded.Ad Unit id = " + getAdUnitId());
            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
            }
            AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());

            //when one ad request is loaded, it will be showed at top
            //so make sure this ad showed at top
            if (getManager() != null) {
                getManager().handleAutoShow();
            }

        }

        @Override
        public void onAdClicked(Ad ad) {
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Binds the icon, title, body, call-to-action, AdChoices and media view into the inflated
     * layout. It also stores the text block and media view that the slide animation moves. Sizes
     * use the tablet values (90 dp icon, 15/22/16 sp text) or the phone values (50 dp, 11/15/10
     * sp).
     */
    private void inflateAd(NativeAd nativeAd, View view, Context context) {
        /*Card icon*/
        ImageView nativeAdIcon = view.findViewById(R.id.native_ad_icon);
        int iconSize;
        if (AdsTools.isTablet(mContext)) {
            iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, mContext.getResources().getDisplayMetrics());
        } else {
            iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
        }

        nativeAdIcon.setMinimumHeight(iconSize);
        nativeAdIcon.setMinimumWidth(iconSize);

        TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = view.findViewById(R.id.native_ad_body);

        Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setBackgroundColor(Color.GREEN);

        fanNativeAdTextInfoLayout = view.findViewById(R.id.native_ad_text_info);

        if (AdsTools.isTablet(context)) {
            nativeAdCallToAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            nativeAdCallToAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);

        if (AdsTools.isTablet(context)) {
            nativeAdTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            nativeAdBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            nativeAdTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            nativeAdBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        // Earlier AdChoices views are removed, so repeated loads into the same layout do not stack
        // them.
        if (adChoicesContainer.getChildCount() > 0) {
            adChoicesContainer.removeAllViews();
        }
        // An alpha of 100 out of 255 makes the AdChoices background partly transparent.
        adChoicesContainer.setBackgroundColor(Color.argb(100, 0, 0, 1));
        adChoicesContainer.addView(adChoicesView);

        fanNativeMediaView = view.findViewById(R.id.native_ad_media);
        fanNativeMediaView.setNativeAd(nativeAd);
        // Register the clickable views.
        nativeAd.registerViewForInteraction(view, Arrays.asList(nativeAdCallToAction, nativeAdIcon, nativeAdBody, nativeAdTitle));
    }


    /**
     * Every setter writes straight into one banner created in the constructor. build() returns
     * that same instance, so a second build() gives the same object.
     */
    public static class Builder {
        private SingleBanner banner;

        public Builder(Activity context) {
            banner = new SingleBanner(context);
        }

        public Builder setManager(MkMultipleBanners manager) {
            banner.setManager(manager);
            return this;
        }

        public Builder setAdVendor(int adVendor) {
            banner.setAdVendor(adVendor);
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            banner.setAdUnitId(adUnitId);
            return this;
        }

        public Builder setAdListener(AdsListener listener) {
            banner.setAdsListener(listener);
            return this;
        }

        public Builder setAdViewParent(FrameLayout parent) {
            banner.setAdViewParent(parent);
            return this;
        }

        public Builder setContainer(List<SingleBanner> singleBannerList) {
            banner.setSingleBannerContainer(singleBannerList);
            return this;
        }

        public Builder setIndex(int index) {
            banner.setIndex(index);
            return this;
        }

        public SingleBanner build() {
            Log.d(TAG, "this \uff1d " + banner);
            return banner;
        }
    }

    /**
     * Each animation is made once and reused. "Out" moves a view from one own-height above down to
     * its resting place; "In" moves it from rest down by one own-height. Only "In" drives the
     * loop: when it ends while the index is above zero, the next step starts.
     */
    private void initNativeAdAnimation() {
        if (fanNativeAdAnimationOut == null) {
            fanNativeAdAnimationOut = creatAnimation(-1f, 0f);
        }
        if (fanNativeAdAnimationIn == null) {
            fanNativeAdAnimationIn = creatAnimation(0f, 1f);
            fanNativeAdAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (fanNativeAnimationIndex > 0) {
                        updateFanNativeAdAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Does nothing until inflateAd() has set both views. On an even index the text block gets "In"
     * and the media view gets "Out"; on an odd index they swap. Tracing from zero: index 0 takes
     * the even branch and becomes 1; when "In" ends, index 1 takes the odd branch and becomes 2,
     * and so on.
     */
    private void updateFanNativeAdAnimation() {
        initNativeAdAnimation();
        if (fanNativeAdTextInfoLayout == null || fanNativeMediaView == null) {
            return;
        }

        if (fanNativeMediaView != null) {
            if (fanNativeMediaView.getVisibility() == View.INVISIBLE) {
                fanNativeMediaView.setVisibility(View.VISIBLE);
            }
        }

        FrameLayout fanNativeTopLayout = (FrameLayout) fanNativeAdTextInfoLayout.getParent();
        if (fanNativeAnimationIndex % 2 == 0) {
            fanNativeAdTextInfoLayout.startAnimation(fanNativeAdAnimationIn);
            fanNativeMediaView.startAnimation(fanNativeAdAnimationOut);
            fanNativeTopLayout.bringChildToFront(fanNativeAdTextInfoLayout);
        } else {
            fanNativeAdTextInfoLayout.startAnimation(fanNativeAdAnimationOut);
            fanNativeMediaView.startAnimation(fanNativeAdAnimationIn);
            fanNativeTopLayout.bringChildToFront(fanNativeMediaView);
        }
        fanNativeAnimationIndex++;

        // Wrapping to 2 keeps the next step on the even branch, as 1000 would have, and never
        // returns to zero, which is the stopped marker.
        if (fanNativeAnimationIndex == 1000) {// make sure, will not overflow
            fanNativeAnimationIndex = 2;
        }
    }

    /**
     * Deltas are fractions of the view's own height, and x stays fixed. The 3000 ms start offset
     * plus the 1000 ms duration make each step about four seconds long.
     */
    private Animation creatAnimation(float fromYDelta, float toYDelta) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
        anim.setDuration(1000);
        anim.setStartOffset(3000);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    private void updateAdValidCounter() {
        // The timestamp is in seconds, matching AD_VALID_INTERVAL.
        mValidCounter = System.currentTimeMillis() / 1000;
    }

    private void resetAdVaildCounter() {
        mValidCounter = -1;
    }

    /**
     * Valid means a timestamp exists and its age is under 1800 seconds. For a load at 1000 s, the
     * ad is valid at 2799 s (age 1799) and invalid at 2800 s.
     */
    private boolean isAdVaild() {
        long current = System.currentTimeMillis() / 1000;
        if (mValidCounter > 0 && (current - mValidCounter) < AD_VALID_INTERVAL) {
            return true;
        }
        return false;
    }

    /**
     * Only vendors 2 and 4 can expire, and only with a recorded timestamp, so a banner that never
     * loaded or was reset never counts as expired.
     */
    public boolean isAdExpired() {
        int vendor = getAdVendor();
        if (vendor == 2 || vendor == 4) {
            return (mValidCounter > 0 && !isAdVaild());
        }
        return false;
    }

    /*Timer methods start*/
    public synchronized void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
        mReloadTimerOn = false;
    }

    /**
     * reset auto reload
     */
    protected synchronized void resetReloadTimer(int interval) {
        mTimer = new Timer();
        if (interval != mReloadInterval) {
            AdsLog.w(mContext.getApplicationContext(), TAG, "banner will be reloading......" + interval + " ms later; Ad unit id=" + getAdUnitId());
        } else {
            AdsLog.d(mContext.getApplicationContext(), TAG, "banner will be reloading......" + interval + " ms later; Ad unit id=" + getAdUnitId());
        }

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelReloadTimer();
                mReloadTimerOn = false;
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(60001);
                }

            }
        }, interval);

        mReloadTimerOn = true;
    }

    /**
     * Created once in the constructor; destory() sets it to null, after which the timer task skips
     * posting.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 60001) {
                        // With the reload flag already cleared by the timer task, this preload()
                        // can pass its guards if nothing is loaded, in flight, or paused.
                        preload();
                    } else if (msg.what == 10001) {
                        if (isActive()) {
                            AdsLog.d(mContext.getApplicationContext(), TAG, "restart fan native ad's animation");
                            updateFanNativeAdAnimation();
                        }
                    }
                }
            };
        }
    }
    /*Timer methods end*/

}
