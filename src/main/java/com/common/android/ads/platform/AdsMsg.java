package com.common.android.ads.platform;

import android.util.Log;

/**
 * Reports ad events (ads_request, ads_loaded, ads_showed, ads_clicked). Nothing here receives
 * analytics, so each event is one log line.
 */
public class AdsMsg {
    private static final String TAG = "AdsMsg";

    public static void sendAdsEvent(String event, String adUnitId) {
        // Tests count events by matching this "event adUnitId" line exactly.
        Log.i(TAG, event + " " + adUnitId);
    }
}
