/*
 * Wraps one interstitial ad unit served by one of three ad SDKs, chosen by a vendor code: 1 uses
 * PublisherInterstitialAd, 2 the com.facebook.ads InterstitialAd, and 5 MoPubInterstitial. A
 * caller builds it through Builder, calls preload() to start a load on the UI thread, and calls
 * show() once isLoaded() is true, while pause(), resume() and destory() control its life. Every
 * SDK listener funnels into the shared callbackInterstitial* methods, which keep the loaded,
 * showing and load-count state and forward events to AdsListener and MkCustomInterstitialListener.
 * Failed loads are retried by a one-shot Timer that messages a main-looper Handler, and a paused
 * unit polls the same way until resumed. A second timer limits how long a show may take, and
 * vendor 2 ads also expire 30 minutes after loading.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.view.LockMask;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AppEventListener for the PublisherInterstitialAd path only, which registers this
 * object in dfpInterstitialPreload so that its app events reach onAppEvent.
 */
public class SingleInterstitial implements AppEventListener {

    private static final String TAG = "SingleInterstitial";
    // 插页广告信息类
    private PublisherInterstitialAd dfpInterstitialAd;
    /**
     * Like dfpInterstitialAd, this field and mMopubInterstitial are built only by the preload path
     * of their own vendor code.
     */
    private InterstitialAd fanInterstitialAd;
    private MoPubInterstitial mMopubInterstitial;
    /**
     * Vendor 5 casts this to Activity, and the show mask is drawn only when it is one.
     */
    private Context mContext;
    /**
     * Set by a load callback. Cleared on dismiss, on a show timeout and when an expired vendor 2
     * ad is about to be shown. It gates both show() and new requests.
     */
    private boolean bLoaded = false;
    private AdsListener mAdsListener;
    /**
     * Runs on the main looper and turns timer messages into preload calls: 60002 is the retry
     * after a failure and 70001 the re-check while paused. destory() nulls it so that late timer
     * tasks send nothing.
     */
    protected Handler mReloadHandler = null;
    /**
     * Delay in milliseconds used for both the failure retry and the pause re-check: 10 * 1000 = 10
     * s.
     */
    protected int mReloadInterval = 10 * 1000;
    /**
     * One-shot timer for the pending retry or re-check. resetReloadTimer cancels the previous one
     * first, so a new schedule replaces an old one rather than adding to it.
     */
    protected Timer mTimer = null;
    /**
     * Counts requests in flight. Each preload adds one just before the load call, and a successful
     * load or a load call that throws takes one off. After a failure the one is taken off when the
     * 60002 reload message arrives, just before the next preload, or at once while paused. While
     * it is above zero, newRequestWillCanceled drops new requests, so loads never overlap.
     */
    protected int mLoadingCount = 0;
    private String mAdID = null;
    private int mAdVendor = -1;
    private MkCustomInterstitialListener mkCustomInterstitialListener;
    private boolean bShowing = false;
    /**
     * Zero-based priority. Log lines show it plus one as Ad_n.
     */
    private int index = -1;
    /**
     * Load time in whole seconds since the epoch, or -1 when no ad is held. Only vendor 2 uses it
     * for expiry.
     */
    private long mValidCounter = -1;
    /**
     * Fires if a show started by show() gets no shown callback within mAdsShowTimeout
     * milliseconds, which is 6 s.
     */
    private Timer mShowVideoTimeoutTimer;
    private int mAdsShowTimeout = 6000;
    /**
     * Lifetime of a loaded vendor 2 ad, in seconds: 30 * 60 = 1800.
     */
    private static final long AD_VALID_INTERVAL = 30 * 60;
    /**
     * Cleared by pause(). While false, preload and failure retries become 10 s re-checks instead
     * of requests. show() does not look at this flag.
     */
    private boolean bActive = true;
    /**
     * The three listeners are made lazily once and then reused, so every SDK object recreated by a
     * new preload reports to the same callbacks.
     */
    private AdListener dfpAdsListener;
    private MoPubInterstitial.InterstitialAdListener mMopubInterstitialAdListener;
    private InterstitialAdListener fanAdListener;


    /**
     * Creates the reload handler at once, so timer messages have a target from the start.
     */
    public SingleInterstitial(Context context) {
        mContext = context;
        initReloadHandler();
    }

    /**
     * Only blocks new requests. A load already sent still completes and reports through the
     * callbacks.
     */
    public void pause() {
        bActive = false;
    }

    public void resume() {
        bActive = true;
    }

    public boolean isActive() {
        return bActive;
    }


    public void setMkCustomInterstitialListener(
            MkCustomInterstitialListener customInterstitialListener) {
        mkCustomInterstitialListener = customInterstitialListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        mAdsListener = adsListener;
    }


    /**
     * Chooses the SDK branch in preload, show and destory: 1, 2 or 5. The default -1, or any other
     * value, makes preload and show do nothing.
     */
    public void setAdVendor(int adVendor) {
        mAdVendor = adVendor;
    }

    public void setAdUnitID(String adID) {
        mAdID = adID;
    }

    public String getAdUnitId() {
        return mAdID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getVendor() {
        return mAdVendor;
    }

    /**
     * The lock covers only the pause check and the posting. The vendor load itself runs later on
     * the UI thread, outside this lock. When paused, nothing is counted and a 70001 re-check is
     * scheduled 10 s out.
     */
    public synchronized void preload() {
        if (!isActive()) {
            AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " paused,request will be canceled.(id = " + getAdUnitId() + ")");
            resetReloadTimer(mReloadInterval, 70001);
            return;
        }
        // Posting to the UI thread lets this method be called from Timer threads, as the show
        // timeout does.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 第一步，先判断是否不属于当前平台
                if (getVendor() != -1) {
                    AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " send an new request.(id = " + getAdUnitId() + ")");
                }
                switch (getVendor()) {
                    case 1:
                        dfpInterstitialPreload();
                        break;
                    case 2:
                        fanInterstitialPreload();
                        break;

                    case 5:
                        mopubInterstitialPreload();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returns true when the vendor's ad object exists and a load has finished. True only means the
     * show was posted to the UI thread; a failure to open is reported later through the timeout.
     * For vendor 2, an expired ad returns false and starts a reload.
     */
    public synchronized boolean show() {
        boolean ok = false;
        switch (getVendor()) {
            case 1:
                ok = dfpInterstitialShow();
                break;
            case 5:
                ok = mopubInterstitialShow();
                break;
            case 2:
                ok = fanInterstitialShow();
                break;
            default:
                break;
        }
        return ok;
    }

    public synchronized boolean isShowing() {
        return bShowing;
    }

    /**
     * Stops both timers and drops queued handler messages before releasing the SDK object, so
     * pending retries and a running show timeout are discarded. Listeners and the context are
     * nulled last.
     */
    public void destory() {
        cancelReloadTimer();
        cancelShowVideoTimeoutTimer();
        if (mReloadHandler != null) {
            // A null token removes every queued message and runnable, including a 60002 or 70001
            // already sent by a timer.
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        // Only the current vendor's object is released. For vendor 1 the listener is detached,
        // with no destroy call.
        switch (getVendor()) {
            case 1:
                if (dfpInterstitialAd != null) {
                    dfpInterstitialAd.setAdListener(null);
                }
                dfpInterstitialAd = null;
                dfpAdsListener = null;
                break;
            case 5:
                if (mMopubInterstitial != null) {
                    mMopubInterstitial.destroy();
                }
                mMopubInterstitial = null;
                mMopubInterstitialAdListener = null;
                break;
            case 2:
                if (fanInterstitialAd != null) {
                    fanInterstitialAd.setAdListener(null);
                    fanInterstitialAd.destroy();
                    fanInterstitialAd = null;
                }
                break;
            default:
                break;
        }
        mkCustomInterstitialListener = null;
        mAdsListener = null;
        mContext = null;
    }

    public synchronized boolean isLoaded() {
        return bLoaded;
    }

    /**
     * Used when an ad is shown, dismissed or times out. It always posts a close of the lock mask
     * to the UI thread, even when no timer was running.
     */
    private void cancelShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer != null) {
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LockMask.getInstance().closeMask();
            }
        });
    }

    /**
     * Called on the UI thread just before the SDK show call. If no shown callback cancels it
     * within 6000 ms, the task drops the loaded flag, asks for a new ad and reports
     * onInterstitialAdOpenedFailed. A second call while a timer is running keeps the first
     * deadline.
     */
    private void createShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer == null) {
            mShowVideoTimeoutTimer = new Timer();
            mShowVideoTimeoutTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // This runs on the Timer's own thread. Cancelling here also closes the mask
                    // through the UI thread.
                    cancelShowVideoTimeoutTimer();
                    // Clearing the flag before preload() lets newRequestWillCanceled pass the
                    // request posted next.
                    bLoaded = false;
                    preload();
                    AdsLog.d(mContext, TAG, AdUnitEntry.getVendorKey(getVendor())
                            + " Ad_" + (getIndex() + 1) + " showing-time-out error occured,ad unit id = " + getAdUnitId());
                    if (mkCustomInterstitialListener != null) {
                        mkCustomInterstitialListener.onInterstitialAdOpenedFailed(SingleInterstitial.this);
                    }
                }
            }, mAdsShowTimeout);
        }
        // The mask is drawn only for an Activity context; otherwise the show goes ahead without
        // it.
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LockMask.getInstance().showMask((Activity) mContext, -1000, 153);
                }
            });
        }
    }

    /**
     * Cancelling a timer that has already fired has no effect on the message it sent, which stays
     * queued in the handler.
     */
    public void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * msg 60002 logs a retry after failure, and any other value, 70001 here, logs a pause
     * re-check. The handler decides what each one does. For example, interval 10000 logs 10s and
     * fires once after 10 s.
     */
    protected synchronized void resetReloadTimer(int interval, final int msg) {
        cancelReloadTimer();
        if (msg == 60002) {
            AdsLog.d(mContext.getApplicationContext(), TAG, "Ad_" + (getIndex() + 1) + " will try to load after " + interval / 1000 + "s,(id = " + getAdUnitId() + ")");
        } else {
            AdsLog.d(mContext.getApplicationContext(), TAG, "Ad_" + (getIndex() + 1) + " is waitting for being resumed,check in" + interval / 1000 + "s,(id = " + getAdUnitId() + ")");
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The handler is null after destory(), so a task firing after that sends nothing.
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(msg);
                }
            }
        }, interval);
    }

    /**
     * Bound to the main looper, so messages sent from Timer threads are handled on the UI thread,
     * one at a time.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 60002) {
                        // Takes back the request counted for the failed load before retrying, so
                        // newRequestWillCanceled does not block the retry.
                        mLoadingCount--;
                        preload();
                    } else if (msg.what == 70001) {
                        // While still paused, the check repeats every mReloadInterval, so a paused
                        // unit polls until resume() is called.
                        if (isActive()) {
                            preload();
                        } else {
                            resetReloadTimer(mReloadInterval, 70001);
                        }
                    }
                }
            };
        }
    }

    /**
     * Checked in order, a loaded ad, a request in flight and an ad on screen each cancel the
     * request. A loaded vendor 2 ad past its 1800 s returns false at once and skips the other two
     * checks, so it can be replaced.
     */
    private boolean newRequestWillCanceled() {
        if (isLoaded()) {
            if (getVendor() == 2 && isAdExpired()) {
                return false;
            }
            AdsLog.d(mContext, TAG, "Canceled,since Ad_" + (getIndex() + 1) + " is loaded,new request will be canceled.(id = " + getAdUnitId() + ")");
            return true;
        }
        if (mLoadingCount > 0) {
            AdsLog.d(mContext, TAG, "Canceled,since Ad_" + (getIndex() + 1) + " is loading/re-loading,new request will be canceled.(id = " + getAdUnitId() + ")");
            return true;
        }
        if (isShowing()) {
            AdsLog.d(mContext, TAG, "Canceled,since Ad_" + (getIndex() + 1) + " is showing,new request will be canceled.(id = " + getAdUnitId() + ")");
            return true;
        }
        return false;
    }

    /**
     * Stored in seconds to match AD_VALID_INTERVAL.
     */
    private void updateAdValidCounter() {
        mValidCounter = System.currentTimeMillis() / 1000;
    }

    private void resetAdVaildCounter() {
        mValidCounter = -1;
    }

    /**
     * Valid only when a load time is set and fewer than 1800 s have passed. Example: an ad loaded
     * at 1000 s is still valid at 2799 s (1799 < 1800) but not at 2800 s.
     */
    private boolean isAdVaild() {
        long now = System.currentTimeMillis() / 1000;
        return (mValidCounter > 0 && (now - mValidCounter < AD_VALID_INTERVAL));
    }

    /**
     * True only for vendor 2 with a recorded load time that has run out. With no load recorded
     * (-1) the ad is not expired, and other vendors never expire here.
     */
    public boolean isAdExpired() {
        return getVendor() == 2 && mValidCounter > 0 && !isAdVaild();
    }

    /***************************************DFP Interstitial*********************************/
    private void initDfpInterstitial() {
        dfpInterstitialAd = new PublisherInterstitialAd(mContext.getApplicationContext());
        dfpInterstitialAd.setAdListener(getDfpAdsListener());
        dfpInterstitialAd.setAdUnitId(getAdUnitId());
    }

    private void dfpInterstitialPreload() {
        if (newRequestWillCanceled()) {
            return;
        }
        initDfpInterstitial();
        // 插页广告请求具体步骤
        // Step 1：设置自定义定向参数，并监听 App 事件
        if (dfpInterstitialAd != null) {
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            builder.addCustomTargeting("openInStore", "_yes");
            // Registers this object so that app events from the ad reach onAppEvent, where a click
            // event opens the store.
            dfpInterstitialAd.setAppEventListener(this);
            // Step 2：用PublisherAdRequest创建一个广告请求。PublisherAdRequest实例中包含了广告定向（如广告受众）和对广告加载方式的设置
            PublisherAdRequest request = builder.build();
            // Step 3:用发起各请求
            try {
                // Counted before loadAd, so a load callback that decrements the count always
                // follows the increment.
                mLoadingCount++;
                dfpInterstitialAd.loadAd(request);
                // The request event is sent only when loadAd returned without throwing.
                AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
            } catch (Exception e) {
                // 捕获adview 异常
                mLoadingCount--;
                if (mAdsListener != null) {
                    // A load that throws is reported as no fill. No reload message is queued on
                    // this path, so the count raised above is taken back here.
                    mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    /**
     * The timeout timer and the show call are posted together to the UI thread. The return value
     * is set before either of them runs.
     */
    private boolean dfpInterstitialShow() {
        boolean ok = false;
        if (dfpInterstitialAd != null && isLoaded()) {
            ok = true;
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createShowVideoTimeoutTimer();
                    dfpInterstitialAd.show();
                }
            });
        }
        return ok;
    }

    /**
     * Maps the SDK events onto the shared callbacks: leaving the application counts as a click and
     * opening counts as shown. The int error code is passed on as text only for logs and the
     * custom listener.
     */
    private AdListener getDfpAdsListener() {
        if (dfpAdsListener == null) {
            dfpAdsListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    callbackInterstitialDismissed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    callbackInterstitialFailed("" + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    callbackInterstitialClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    callbackInterstitialShown();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    callbackInterstitialLoaded();
                }
            };
        }
        return dfpAdsListener;
    }

    /***************************************MOPUB Interstitial*********************************/
    private void initMopubInterstitial() {
        if (mMopubInterstitial != null) {
            mMopubInterstitial.destroy();
        }
        mMopubInterstitial = new MoPubInterstitial((Activity) mContext, getAdUnitId());
        mMopubInterstitial.setInterstitialAdListener(getMopubInterstitialAdListener());
    }

    /**
     * Follows the same count-then-load pattern as dfpInterstitialPreload, but with no targeting
     * and no app-event listener.
     */
    private void mopubInterstitialPreload() {
        if (newRequestWillCanceled()) {
            return;
        }
        initMopubInterstitial();
        if (mMopubInterstitial != null) {
            try {
                mLoadingCount++;
                mMopubInterstitial.load();
                AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
            } catch (Exception e) {
                // 捕获adview 异常
                mLoadingCount--;
                if (mAdsListener != null) {
                    mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    private boolean mopubInterstitialShow() {
        boolean ok = false;
        if (mMopubInterstitial != null && isLoaded()) {
            ok = true;
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createShowVideoTimeoutTimer();
                    mMopubInterstitial.show();
                }
            });
        }
        return ok;
    }

    /**
     * Each MoPub event maps one-to-one onto a shared callback. The error code's text is passed on
     * for logs.
     */
    private MoPubInterstitial.InterstitialAdListener getMopubInterstitialAdListener() {
        if (mMopubInterstitialAdListener == null) {
            mMopubInterstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    callbackInterstitialLoaded();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    callbackInterstitialFailed(errorCode.toString());
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    callbackInterstitialShown();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    callbackInterstitialClicked();
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    callbackInterstitialDismissed();
                }
            };
        }
        return mMopubInterstitialAdListener;
    }


    /***************************************FAN Interstitial*********************************/
    private void initFanInterstitial() {
        if (fanInterstitialAd != null) {
            fanInterstitialAd.destroy();
        }
        fanInterstitialAd = new InterstitialAd(mContext.getApplicationContext(), getAdUnitId());
        fanInterstitialAd.setAdListener(getFanAdListener());
    }

    private void fanInterstitialPreload() {
        if (newRequestWillCanceled()) {
            return;
        }
        // Reaching this point with an expired ad means newRequestWillCanceled let the request
        // through. This only logs that the refresh happened.
        if (isAdExpired()) {
            AdsLog.e(mContext.getApplicationContext(), TAG, "New request works,since Ad_" + (getIndex() + 1) + " has been expired.(id = " + getAdUnitId() + ")");
        }
        initFanInterstitial();
        if (fanInterstitialAd != null) {
            try {
                mLoadingCount++;
                fanInterstitialAd.loadAd();
                AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
            } catch (Exception e) {
                // 捕获adview 异常
                mLoadingCount--;
                if (mAdsListener != null) {
                    mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    /**
     * An expired ad is not shown. The loaded flag is cleared, a new load is requested and false is
     * returned.
     */
    private boolean fanInterstitialShow() {
        boolean ok = false;
        if (fanInterstitialAd != null && isLoaded()) {
            if (!isAdExpired()) {
                ok = true;
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createShowVideoTimeoutTimer();
                        fanInterstitialAd.show();
                    }
                });
            } else {
                bLoaded = false;
                preload();
            }
        }
        return ok;
    }

    /**
     * onError covers load failures. onLoggingImpression is left empty, so the shown event comes
     * only from onInterstitialDisplayed.
     */
    private com.facebook.ads.InterstitialAdListener getFanAdListener() {
        if (fanAdListener == null) {
            fanAdListener = new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    callbackInterstitialShown();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    callbackInterstitialDismissed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    callbackInterstitialFailed(adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    callbackInterstitialLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    callbackInterstitialClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
        }
        return fanAdListener;
    }


    /**
     * Common end of a successful load for every vendor. It records the load time for expiry and
     * sets the loaded flag before notifying listeners, so they can call show() right away. It then
     * cancels any pending retry and takes back the request counted in the preload.
     */
    private void callbackInterstitialLoaded() {
        updateAdValidCounter();
        AdsLog.i(mContext, TAG, "JavaLog onInterstitialLoaded.Ad_" + (getIndex() + 1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
        bLoaded = true;
        if (mAdsListener != null) {
            mAdsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
        }
        AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
        cancelReloadTimer();
        mLoadingCount--;
    }

    /**
     * Every vendor's failure reaches AdsListener as NETWORK_NO_FILL, whatever the SDK's error. The
     * error text goes only to the log and the custom listener. While active, the counted request
     * stays up until the 60002 retry fires, which keeps other preload calls from starting a second
     * load in the meantime.
     */
    private void callbackInterstitialFailed(String error) {
        AdsLog.i(mContext, TAG, "JavaLog onInterstitialFailed,error = "
                + error + " ,Ad_" + (getIndex() + 1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
        if (mAdsListener != null) {
            mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
        }
        if (mkCustomInterstitialListener != null) {
            mkCustomInterstitialListener.onInterstitialAdFailedToLoad(this, "error = " + error);
        }
        if (isActive()) {
            resetReloadTimer(mReloadInterval, 60002);
        } else {
            // The 70001 check also follows a paused preload, which counted nothing, so the failed
            // request is taken off here rather than when the check fires.
            mLoadingCount--;
            resetReloadTimer(mReloadInterval, 70001);
        }
    }

    /**
     * Marks the ad as on screen, which makes newRequestWillCanceled drop requests until dismissal.
     * It also stops the show timeout, so no failure is reported.
     */
    private void callbackInterstitialShown() {
        AdsLog.i(mContext, TAG, "JavaLog onInterstitialShown.Ad_" + (getIndex() + 1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
        bShowing = true;
        if (mkCustomInterstitialListener != null) {
            mkCustomInterstitialListener.onInterstitialAdOpened(this);
        }
        if (mAdsListener != null) {
            mAdsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
        }
        AdsMsg.sendAdsEvent("ads_showed", getAdUnitId());
        cancelShowVideoTimeoutTimer();
    }

    /**
     * Also reached from the DFP leave-application event. onAppEvent sends the same ads_clicked
     * event by itself.
     */
    private void callbackInterstitialClicked() {
        if (mAdsListener != null) {
            mAdsListener.onAdsClicked(AdType.AdTypeInterstitialAds);
        }
        AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
    }

    /**
     * Clears the load time and the loaded and showing flags at once, so the next preload is free
     * to request, but it does not request one itself. Listeners hear of the close 300 ms later.
     */
    private void callbackInterstitialDismissed() {
        resetAdVaildCounter();
        bLoaded = false;
        bShowing = false;
        AdsLog.i(mContext, TAG, "JavaLog onInterstitialDismissed.Ad_" + (getIndex() + 1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
        // new Handler() binds to the looper of the calling thread, so this callback must arrive on
        // a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mkCustomInterstitialListener != null) {
                    mkCustomInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);
                }
                if (mAdsListener != null) {
                    mAdsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
                }
            }
        }, 300);
        cancelShowVideoTimeoutTimer();
    }


    /**
     * Acts only on a non-empty event named click: info is handed to AdsTools.openAppStore and a
     * click is recorded. Other events are only logged.
     */
    @Override
    public void onAppEvent(String name, String info) {
        AdsLog.d(mContext, TAG, "AppEvent name = " + name + ",data = " + info);
        if (!TextUtils.isEmpty(name) && name.equals("click")) {
            AdsTools.openAppStore(mContext, info);
            AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        }
    }

    /**
     * Creates the SingleInterstitial in its constructor and forwards each setter to it, so build()
     * returns that same object every time it is called.
     */
    public static class Builder {
        private SingleInterstitial interstitial;

        public Builder(Context context) {
            interstitial = new SingleInterstitial(context);
        }

        public Builder setAdListener(AdsListener adsListener) {
            interstitial.setAdsListener(adsListener);
            return this;
        }

        public Builder setMkCustomInterstitialListener(MkCustomInterstitialListener adsListener) {
            interstitial.setMkCustomInterstitialListener(adsListener);
            return this;
        }

        public Builder setAdVendor(int adVendor) {
            interstitial.setAdVendor(adVendor);
            return this;
        }

        public Builder setAdID(String adID) {
            interstitial.setAdUnitID(adID);
            return this;
        }

        public Builder setIndex(int index) {
            interstitial.setIndex(index);
            return this;
        }


        public SingleInterstitial build() {
            Log.d(TAG, "this ＝ " + interstitial);
            return interstitial;
        }
    }
}
