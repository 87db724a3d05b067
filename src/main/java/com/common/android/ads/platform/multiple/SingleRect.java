/*
 * Wraps one 300x250 ad slot as a RelativeLayout that loads its ad through one of four SDK paths,
 * chosen by an integer vendor code: 1 a Google PublisherAdView, 2 a Facebook Audience Network
 * banner, 4 a Facebook native ad rendered into an inflated layout, and 5 a MoPub view. preload
 * first passes each request through canCancelNewRequest. The vendor path then raises
 * loadingCounter, and the SDK listeners feed shared callbacks that update isLoad, the load
 * timestamp and the AdsListener. A failed load schedules a retry through a main-looper Handler,
 * and showIn starts a Timer that posts MSG_REFRESH to the same handler so the ad reloads while it
 * is marked shown. Facebook ads expire 1800 seconds after loading, and destory cancels both timers
 * and releases every SDK object.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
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
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Callers configure it through Builder and then call preload. showIn refuses to attach only when
 * the parent is null or the ad has expired, so it can attach a rect whose load has not finished.
 */
public class SingleRect extends RelativeLayout {

    private static String TAG = "SingleRect";
    /**
     * Lifetime in seconds, compared with mValidCounter, which is also stored in seconds; 1800 s is
     * 30 minutes.
     */
    private static final long AD_VALID_INTERVAL = 1800L;
    /**
     * The what code of the refresh message. The retry message uses the literal 60005, so the two
     * values must stay distinct for handleMessage to tell them apart.
     */
    private static final int MSG_REFRESH = 131073;

    private FrameLayout mAdViewParent;
    private PublisherAdView publisherAdView;
    private LinearLayout adContainer;
    private MoPubView mMopubAdView;
    private NativeAd fanNativeAd;
    private AdView fanAdView;

    /**
     * One listener instance is shared by every PublisherAdView this rect creates.
     */
    private DFPAdListener dfpAdListener = new DFPAdListener();

    private Context mContext;
    private MkMultipleRects manager;
    protected AdsListener adsListener;
    private int mAdVendor;
    private String mAdUnitId;
    /**
     * Raised before each SDK load call and lowered, clamped at zero, on every success, failure and
     * exception path. Any positive value makes canCancelNewRequest drop new requests.
     */
    protected int loadingCounter = 0;//正在加载的数量
    /**
     * Set only when an SDK reports a loaded ad. It is cleared by resetLoadedStatus and at the
     * start of the Facebook banner and MoPub loads.
     */
    private boolean isLoad = false;

    /**
     * 负责加载失败后重新加载Rect
     **/
    protected Handler mReloadHandler = null;
    protected Runnable mReloadRunable = null;
    /**
     * Milliseconds to wait after a failed load before the retry runs.
     */
    protected int mReloadInterval = 5000;

    /**
     * 负责每10秒刷新Rect
     **/
    protected int mRefreshInterval = 10000;
    protected Timer mReloadTimer = null;
    private Timer mRefreshTimer = null;

    private ViewGroup mParent;
    private int index = -1;
    private List<SingleRect> mSingleRectContainer;
    private boolean bActive = true;
    //有效的时间：单位为秒
    private long mValidCounter = -1;
    //标记广告位是否显示，在显示状态为true时，刷新的定时器生效，否则失效
    boolean bShowed = false;
    /**
     * True from resetReloadTimer until the posted runnable runs or cancelReloadTimer clears it.
     * While it is true, preload requests are dropped so a pending retry is not duplicated.
     */
    private boolean mReloadTimerOn = false;

    /**
     * Both the view and mContext use the application context, so no Activity is held. The reload
     * handler is built here and nowhere else.
     */
    protected SingleRect(@NonNull Context context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        initReloadHandler();
    }

    /**
     * Returns true when the view is not on screen at all, or when its visible rectangle is
     * narrower or shorter than its measured size. Example: measured at 600x500 px with only
     * 600x300 visible gives true.
     */
    public boolean isCover() {
        Rect outRect = new Rect();
        boolean isGlobalVisible = getGlobalVisibleRect(outRect);
        int width = outRect.width();
        int height = outRect.height();
        if (isGlobalVisible) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            if (width < w || height < h) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Only vendors 2 and 4 can expire, and a rect with no recorded load (mValidCounter -1) never
     * counts as expired. Example: loaded at 1000 s and checked at 2800 s gives an age of 1800,
     * which is not below AD_VALID_INTERVAL, so the ad is expired.
     */
    public boolean isAdExpired(){
        int vendor = getAdVendor();
        if((vendor == 2 ||vendor == 4)){
            if(mValidCounter > 0){
                if(!isAdVaild()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 更新广告有效的时间,也就是开始的那一时刻，这个接口必须在广告加载成功时才允许调用
     */
    private void updateAdValidCounter() {
        // Stored in whole seconds to match AD_VALID_INTERVAL.
        mValidCounter = System.currentTimeMillis()/1000;
    }

    /**
     * 重新设置广告的状态：如果是FAN的广告，超过半小时就视为过期的广告，所以需要处理一下:reset了之后，状态就处于：没有活动的广告
     */
    private void resetAdVaildCounter(){
        mValidCounter = -1;
    }


    /**
     * 根据时间戳验证Facebook的广告是否有效
     */
    private boolean isAdVaild(){
        // Age is computed in seconds. A non-positive counter means no load has been recorded, so
        // the result stays false.
        boolean isValid = false;
        long current = System.currentTimeMillis() / 1000;
        if(mValidCounter > 0){
            if((current - mValidCounter)< AD_VALID_INTERVAL){
                isValid = true;
            }else{
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Marks the rect inactive so canCancelNewRequest rejects new loads. Only the Google view gets
     * its own pause call.
     */
    public void pause(){
        bActive = false;
        AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " <-pause->");
        int vendor = getAdVendor();
        if(vendor == 1){
            if(publisherAdView != null){
                publisherAdView.pause();
            }
        }
    }

    public void resume(){
        bActive = true;
        AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " <-resume->");
        int vendor = getAdVendor();
        if(vendor == 1){
            if(publisherAdView != null){
                publisherAdView.resume();
            }
        }

        // Reloads when nothing is loaded or the Facebook ad has aged out. In the expired case,
        // isLoad and the timestamp are cleared first so the rect stops reporting a loaded ad.
        // preload can still be refused if a load or a retry is pending.
        if(!isLoad() || isAdExpired()){
            if(isAdExpired()){
                resetLoadedStatus();
                AdsLog.e(mContext, TAG, "Ad_" + (getIndex() + 1) + " is expired,reload again..."+"Ad Unit id = "+getAdUnitId());
            }
            preload();
        }
    }

    /**
     * Clearing the timestamp also makes isAdExpired return false until the next load.
     */
    public void resetLoadedStatus(){
        isLoad = false;
        //Facebook才用到失效时间的，当facebook的广告过期，就需要reset它的状态：没有活动的广告
        resetAdVaildCounter();
    }

    public boolean isActive(){
        return bActive;
    }

    /**
     * The checks run in a fixed order: already loaded and not expired, a load in flight, a retry
     * pending, then paused. Any match returns true, and preload sends nothing.
     */
    private boolean canCancelNewRequest(){
        if(isLoad()&&!isAdExpired()){
            AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " already loaded,will cancel new request."+"Ad Unit id ="+getAdUnitId());
            return true;
        }

        if(loadingCounter > 0){
            AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " is loading,will cancel new request."+"Ad Unit id ="+getAdUnitId());
            return true;
        }
        if(mReloadTimerOn){
            AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1)+ "'s self-reload mechanism is running"
                    + ", will cancel new request,"+"Ad Unit id ="+getAdUnitId());
            return true;
        }
        if(!isActive()){
            AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " is paused"
                    + ", will cancel new request,"+"Ad Unit id ="+getAdUnitId());
            return true;
        }
        return false;
    }

    public List<SingleRect> getSingleRectContainer() {
        return mSingleRectContainer;
    }

    public void setSingleRectContainer(List<SingleRect> mSingleRectContainer) {
        this.mSingleRectContainer = mSingleRectContainer;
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

    public void setAdUnitId(String mAdUnitId) {
        this.mAdUnitId = mAdUnitId;
    }

    public int getAdVendor() {
        return mAdVendor;
    }

    public void setAdVendor(int mAdVendor) {
        this.mAdVendor = mAdVendor;
    }

    public FrameLayout getAdViewParent() {
        return mAdViewParent;
    }

    public void setAdViewParent(FrameLayout mAdViewParent) {
        this.mAdViewParent = mAdViewParent;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Sizes the Google view at 300x250 and hands it to initAdContainer. That method adds the view
     * only when it creates the container, so the view is placed on the first call only.
     */
    protected void initDfpRect() {
        publisherAdView = new PublisherAdView(mContext.getApplicationContext());
        AdSize rect = new AdSize(300, 250);
        publisherAdView.setAdSizes(rect);
        publisherAdView.setAdUnitId(mAdUnitId);
        publisherAdView.setAdListener(dfpAdListener);
        initAdContainer(publisherAdView);
    }

    /**
     * Destroys any earlier banner before creating a new one. The banner is added directly to this
     * layout rather than to adContainer.
     */
    protected void initFanRect() {

        com.facebook.ads.AdSize size = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;

        if (fanAdView != null) {
            fanAdView.destroy();

        }
        fanAdView = new com.facebook.ads.AdView(mContext, getAdUnitId(), size);
        fanAdView.setAdListener(new FANAdListener());
        addView(fanAdView);
    }

    /**
     * Auto-refresh is turned off, so reloads come only from this class's retry and refresh paths.
     * 300x250 dp is converted to pixels using the display density.
     */
    private void initMopubRect() {
        mMopubAdView = new MoPubView(mContext);
        mMopubAdView.setAdUnitId(getAdUnitId());
        mMopubAdView.setAutorefreshEnabled(false);
        mMopubAdView.setBannerAdListener(getMopubBannerAdListener());
        int mopubHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, mContext.getResources().getDisplayMetrics());
        int mopubWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, mContext.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mopubWidth, mopubHeight);
        mMopubAdView.setLayoutParams(lp);
        initAdContainer(mMopubAdView);
    }

    /**
     * Creates the 300x250 dp container once. Later calls return at once and ignore the view
     * argument.
     */
    private void initAdContainer(View view) {
        if (adContainer != null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer = new LinearLayout(mContext);
        adContainer.setLayoutParams(layoutParams);
        // Example: at a density of 2.0 the container is 500 px high and 600 px wide.
        int containerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, mContext.getResources().getDisplayMetrics());
        int containerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, mContext.getResources().getDisplayMetrics());
        adContainer.getLayoutParams().width = containerWidth;
        adContainer.getLayoutParams().height = containerHeight;
        addView(adContainer);
        if (view != null) {
            adContainer.addView(view);
        }
    }

    /**
     * A native ad has no SDK view to place up front; inflateAd fills the container later.
     */
    private void initFanNativeRectAd() {
        initAdContainer(null);
    }

    /**
     * Vendor 5 has no case here, because mopubRectPreload creates its MoPub view on first use.
     */
    protected void initRect() {
        int vendor = getAdVendor();
        switch (vendor) {
            case 2:
                initFanRect();
                break;
            case 4:
                initFanNativeRectAd();
                break;
            case 1:
                initDfpRect();
                break;
            default:
                break;
        }
    }

    public boolean isLoad() {
        return isLoad;
    }

    public boolean isShowed() {
        return bShowed;
    }

    public void setShowed(boolean bShowed) {
        this.bShowed = bShowed;
    }

    /**
     * Synchronized so the gate check and the vendor call see consistent counter and flag values.
     */
    public synchronized void preload() {
        if(canCancelNewRequest()) {
            return;
        }
        AdsLog.d(mContext, TAG, "sending a request to load Ad....."+"Ad Unit id ="+getAdUnitId());
        switch (getAdVendor()) {
            case 2:
                fanRectPreload();
                break;
            case 4:
                fanNativeRectPreload();
                break;
            case 1:
                dfpRectPreload();
                break;
            case 5:
                mopubRectPreload();
                break;
            default:
                break;
        }
    }



    /**
     * Creates the Google view on first use and builds a new request on each call. If loadAd
     * throws, the counter increment is undone and the listener gets NETWORK_INVALID_STATE instead
     * of an SDK callback.
     */
    private void dfpRectPreload() {
        if (publisherAdView == null) {
            initDfpRect();
        }
        loadingCounter++;
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        try {
            publisherAdView.loadAd(adRequest);
            AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
        } catch (Exception e) {
            loadingCounter--;
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    private void fanRectPreload() {
        if (fanAdView == null) {
            initFanRect();
        }
        // isLoad is cleared before the new request, so the previous banner is no longer reported
        // as loaded while the next one loads.
        isLoad = false;
        loadingCounter++;
        try {
            fanAdView.loadAd();
            AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
        } catch (Exception e) {
            loadingCounter--;
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    /**
     * Follows the same pattern as fanRectPreload, creating the MoPub view on first use.
     */
    private void mopubRectPreload() {
        if (mMopubAdView == null) {
            initMopubRect();
        }
        isLoad = false;
        loadingCounter++;
        try {
            mMopubAdView.loadAd();
            AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
        } catch (Exception e) {
            loadingCounter--;
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }

    /**
     * Creates a new NativeAd for every request. The listener renders only the ad still held in
     * fanNativeAd, so a request that has been replaced is ignored when it completes.
     */
    private void fanNativeRectPreload() {
        initFanNativeRectAd();

        loadingCounter++;
        fanNativeAd = new NativeAd(mContext.getApplicationContext(), getAdUnitId());
        fanNativeAd.setAdListener(generateFANNativeAdsListener());
        AdSettings.addTestDevice("489c9c0b-0ccd-41c1-b266-c64b9440e31f");
        fanNativeAd.loadAd();
    }

    public MkMultipleRects getManager() {
        return manager;
    }

    public void setManager(MkMultipleRects manager) {
        this.manager = manager;
    }

    /**
     * Detaches this rect from its current parent, which must happen before showIn can add it to
     * another parent.
     */
    public synchronized void removeFromParent(){
        if(this.getParent()!= null) {
            Log.d(TAG,"Rect mParent = "+this.getParent());
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    /**
     * Applies the margins only when the child's current layout params support them, and reports
     * whether it did. Null params fail the instanceof check, so showIn then builds its own params.
     */
    private boolean setMargins (View child, int left, int top, int right, int bottom) {
        boolean ok = false;
        android.view.ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p instanceof android.view.ViewGroup.MarginLayoutParams) {
            ((MarginLayoutParams) p).setMargins(left, top, right, bottom);
            child.requestLayout();
            ok = true;
        }
        return ok;
    }

    /**
     * Marks the rect shown and restarts the refresh timer before attaching it, so the refresh
     * cycle begins as soon as the rect is placed.
     */
    public synchronized boolean showIn(ViewGroup parent, int margins) {

        if (parent == null || isAdExpired()) {
            return false;
        } else {
            bShowed = true;
            resetRefreshTimer(mRefreshInterval);
            // A non-positive margin falls back to 20. The converted value is truncated to int and
            // then halved to give each of the left and right margins. Example: if converting 20
            // returns 45.0, each side gets 22.
            int realMargins = margins <=0 ? 20 : margins;
            realMargins = (int)AdsTools.convertDpToPixel(realMargins)/2;
            // The top and bottom margins are 10 passed with no conversion.
            if (setMargins(SingleRect.this,realMargins,10,realMargins,10)) {
                parent.addView(SingleRect.this);
            } else {
                // LinearLayout params are used whatever the parent type. ViewGroup.addView
                // converts them through generateLayoutParams when the parent does not accept them
                // as they are.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(realMargins,10, realMargins, 10);
                parent.addView(SingleRect.this,layoutParams);
                requestLayout();
            }
            return true;
        }
    }

    /**
     * Stops both timers first so no retry or refresh fires while the SDK objects are being
     * destroyed. Clearing the listener at the end means later SDK callbacks reach no caller, since
     * every listener call is null-checked.
     */
    public synchronized void destory() {
        cancelReloadTimer();
        cancelRefreshTimer();
        if (publisherAdView != null) {
            publisherAdView.destroy();
            publisherAdView = null;
        }

        if (fanAdView != null) {
            fanAdView.destroy();
            fanAdView = null;
        }

        if (mMopubAdView != null) {
            mMopubAdView.destroy();
            mMopubAdView = null;
        }

        if (fanNativeAd != null) {
            fanNativeAd.destroy();
            fanNativeAd = null;
        }
        if(mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            // After this the handler is gone and both timers are cancelled, so nothing posts.
            mReloadHandler = null;
        }
        adsListener = null;
    }

    /**
     * Shared success path for the Google, Facebook banner and MoPub listeners. The clamp keeps the
     * counter from going negative when a callback arrives without a matching increment.
     */
    private void callbackAdLoaded(){
        loadingCounter--;
        if(loadingCounter < 0 ) {
            loadingCounter = 0;
        }
        // Setting isLoad and the timestamp together lets isAdExpired measure the ad's age from
        // this moment.
        isLoad = true;
        updateAdValidCounter();
        AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
        AdsLog.i(mContext, TAG, "JavaLog RectLoaded."+"Ad Unit id = "+getAdUnitId());
        if(adsListener != null)
            adsListener.onAdsLoaded(AdType.AdTypeRectAds);
    }

    /**
     * Every vendor error reaches the listener as NETWORK_NO_FILL, and the SDK's own code is only
     * logged.
     */
    private void callbackAdFailed(String errorCode){
        loadingCounter--;
        if(loadingCounter < 0 ) {
            loadingCounter = 0;
        }
        AdsLog.d(mContext, TAG,"Rect ad failed to load,"+"error = "+errorCode+"."+"Ad Unit id = "+getAdUnitId());
        if(adsListener != null){
            adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_NO_FILL);
        }
        // This sets mReloadTimerOn, so preload calls are dropped until the retry runs.
        resetReloadTimer(mReloadInterval);
    }

    private void callbackAdShown(){
        AdsLog.i(mContext, TAG,"JavaLog RectExpanded."+ " Ad Unit id = "+getAdUnitId());
        if(adsListener != null)
            adsListener.onAdsExpanded(AdType.AdTypeRectAds);
    }

    /**
     * Only logs and sends an analytics event; the AdsListener is not told about clicks.
     */
    private void callbackAdClicked(){
        AdsLog.d(mContext, TAG, "Rect ad clicked."+"Ad Unit id = "+getAdUnitId());
        AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
    }

    private void callbackAdDismissed(){
        if(adsListener != null){
            adsListener.onAdsCollapsed(AdType.AdTypeRectAds);
        }
    }

    /**
     * Maps MoPub banner events onto the shared callbacks, with expanded becoming onAdsExpanded and
     * collapsed becoming onAdsCollapsed.
     */
    private MoPubView.BannerAdListener getMopubBannerAdListener(){
        return new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                callbackAdLoaded();
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                callbackAdFailed(moPubErrorCode.toString());
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                callbackAdClicked();
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                callbackAdShown();

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
                callbackAdDismissed();
            }
        };
    }

    /**
     * Impressions are ignored. On error, the SDK's message text is passed on as the logged code.
     */
    private class FANAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            callbackAdFailed(adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            callbackAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            callbackAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * onAdOpened counts as the ad being shown and onAdLeftApplication as a click. The int failure
     * code is turned into a string for logging.
     */
    private class DFPAdListener extends com.google.android.gms.ads.AdListener {

        public DFPAdListener() {
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            callbackAdDismissed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            callbackAdFailed(""+i);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            callbackAdClicked();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            callbackAdShown();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            callbackAdLoaded();
        }
    }

     /**
      * The native path keeps its own success and failure handling instead of the shared callbacks,
      * because a loaded ad must be rendered into adContainer before it is reported.
      */
     private AdListener generateFANNativeAdsListener() {
        return new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loadingCounter--;
                if(loadingCounter < 0 ) {
                    loadingCounter = 0;
                }
                AdsLog.d(mContext, TAG, "FAN Rect ad failed to load."+"Ad Unit id = "+getAdUnitId()+"\n "+adError.getErrorMessage());
                if (adsListener != null) {
                    adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_NO_FILL);
                }
                // The failed NativeAd is destroyed and dropped so the next fanNativeRectPreload
                // starts with a new object. A retry is then scheduled, as on the banner failure
                // path.
                if (fanNativeAd != null) {
                    fanNativeAd.destroy();
                    fanNativeAd = null;
                }
                resetReloadTimer(mReloadInterval);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The counter is lowered before the identity check. A reply for a NativeAd that
                // has been replaced still releases its in-flight count, but it is neither rendered
                // nor reported.
                loadingCounter--;
                if(loadingCounter < 0 ) {
                    loadingCounter = 0;
                }
                if (fanNativeAd == null || fanNativeAd != ad) {
                    return;
                }
                // Rendering happens before isLoad is set, so a rect reported as loaded already has
                // the ad's views in place.
                inflateAd(fanNativeAd, adContainer, mContext);

                isLoad = true;
                updateAdValidCounter();
                AdsLog.i(mContext, TAG, "JavaLog  onRectLoaded."+"Ad Unit id = "+getAdUnitId());
                if(adsListener != null){
                    adsListener.onAdsLoaded(AdType.AdTypeRectAds);
                }
                AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
            }

            @Override
            public void onAdClicked(Ad ad) {
                callbackAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
    }

    /**
     * Replaces the container's contents with a newly inflated native_ad_layout and binds the ad's
     * text, icon, media and AdChoices view into it. The layout must contain every id looked up
     * below, because each result is used without a null check.
     */
    private void inflateAd(NativeAd nativeAd, ViewGroup adContainer,Context context) {
        if (nativeAd == null) {
            return;
        }
        if (adContainer == null) {
            return;
        }
        // Clearing first keeps exactly one inflated ad view in the container across reloads.
        adContainer.removeAllViews();
        // Unregister last ad
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
        AdsLog.d(mContext, TAG, "FAN NATIVE:child = " + adContainer.getChildCount());
        adContainer.addView(adView);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Download and display the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Download and display the cover image.
        nativeAdMedia.setNativeAd(nativeAd);
        // Add the AdChoices icon
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView);
        // Register the title, body, icon and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdTitle);
        // Only these four views are registered for clicks; the media view and the social context
        // text are not in the list.
        nativeAd.registerViewForInteraction(adView, clickableViews);
        return;
    }

    /**
     * Nulls the handler as well as cancelling it. Because the handler is built only in the
     * constructor, after this call the rect receives neither retry nor refresh messages.
     * mReloadTimerOn is cleared so a pending retry no longer blocks preload.
     */
    public synchronized void cancelReloadTimer() {
        if (mReloadTimer != null) {
            mReloadTimer.purge();
            mReloadTimer.cancel();
            mReloadTimer = null;
        }
        if(mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        mReloadTimerOn = false;
    }

    /**
     * Removing all callbacks and messages also drops any pending MSG_REFRESH, not only an earlier
     * retry, so at most one retry is queued at a time. The flag is set even when the handler is
     * null.
     */
    protected synchronized void resetReloadTimer(int delay) {
        if(mReloadHandler != null){
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler.postDelayed(mReloadRunable, delay);
        }
        mReloadTimerOn = true;
    }

    /**
     * Retry and refresh are both delivered on the main looper, so a preload from these paths runs
     * on the UI thread whichever thread scheduled it.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 60005: reload request posted by mReloadRunable
                    if (msg.what == 60005) {
                        preload();
                    }else if(msg.what == MSG_REFRESH){
                        // Refresh continues only while the rect is marked shown. It drops the
                        // loaded state so preload is not cancelled as already loaded, requests a
                        // new ad and schedules the next tick. After setShowed(false), the next
                        // tick does nothing and the chain stops.
                        if(isShowed()) {
                            resetLoadedStatus();
                            preload();
                            resetRefreshTimer(mRefreshInterval);
                        }
                    }
                }
            };
        }
        if (mReloadRunable == null) {
            mReloadRunable = new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before sending, or canCancelNewRequest would reject the
                    // very preload this retry triggers.
                    mReloadTimerOn = false;
                    mReloadHandler.sendEmptyMessage(60005);
                }
            };
        }
    }

    protected synchronized void cancelRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.purge();
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    /**
     * Each call cancels the previous Timer and starts a new Timer thread, so only one refresh is
     * pending per rect. Example: with the default 10000 ms the log shows 10 s.
     */
    protected synchronized void resetRefreshTimer(int interval) {
        cancelRefreshTimer();
        AdsLog.d(mContext, TAG, "will try to refresh the ad after "+interval/1000+" s,ad id = "+getAdUnitId());
        mRefreshTimer = new Timer();
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; the handler moves the work to the main thread. It is
                // null once cancelReloadTimer or destory has run, and then nothing is sent.
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(MSG_REFRESH);
                }
            }
        }, interval);
    }

    /**
     * Depth-first search by reference for target anywhere in the view tree under parent, stopping
     * at the first hit. It returns false if either argument is null or parent is not a ViewGroup.
     */
    private boolean isContainedView(View parent, View target){
        boolean isContained = false;
        if(parent == null||target == null) {
            return isContained;
        }
        if(parent instanceof ViewGroup){
            ViewGroup group = (ViewGroup)parent;
            int nCount = group.getChildCount();
            for(int i = 0; i < nCount; i++){
                View child = group.getChildAt(i);
                if(child == target){
                    isContained = true;
                    break;
                }
                isContained = isContainedView(child, target);
                if(isContained){
                    break;
                }
            }
        }
        return isContained;
    }

    /**
     * When a RecyclerView item is recycled and this rect sits anywhere inside the item's view
     * tree, the rect is detached. The recycled item then no longer holds the ad, and the rect can
     * be shown in another parent.
     */
    public void handleRecycle(RecyclerView.ViewHolder holder){
        if(holder == null){
            return;
        }
        boolean bRemove = isContainedView(holder.itemView,this);
        if(bRemove){
            AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1)
                    + " Recycled in RecyclerView,remove from parent,ad id = "+getAdUnitId());
            removeFromParent();
        }
    }


    /**
     * Wraps the protected constructor and the setters. build returns the same instance on each
     * call and calls neither initRect nor preload.
     */
    public static class Builder {
        private SingleRect rect;

        public Builder(Context context) {
            rect = new SingleRect(context);
        }

        public Builder setManager(MkMultipleRects manager) {
            rect.setManager(manager);
            return this;
        }

        public Builder setAdVendor(int adVendor) {
            rect.setAdVendor(adVendor);
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            rect.setAdUnitId(adUnitId);
            return this;
        }

        public Builder setAdListener(AdsListener adsListener) {
            rect.setAdsListener(adsListener);
            return this;
        }

        public Builder setAdViewParent(FrameLayout mAdViewParent) {
            rect.setAdViewParent(mAdViewParent);
            return this;
        }

        public Builder setContainer(List<SingleRect> container) {
            rect.setSingleRectContainer(container);
            return this;
        }


        public Builder setIndex(int index) {
            rect.setIndex(index);
            return this;
        }



        public SingleRect build() {
            Log.d(TAG,"this \uff1d "+rect);
            return rect;
        }
    }
}
