package com.common.android.ads.tools;

import android.content.Context;
import android.util.Log;

/**
 * The library's log. The context is not used, so it may be null.
 */
public class AdsLog {
    public static void d(Context context, String tag, String msg) {
        // The caller's tag is used unchanged, unlike AdsMsg, which always logs under one fixed
        // tag.
        Log.d(tag, msg);
    }

    public static void i(Context context, String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(Context context, String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(Context context, String tag, String msg) {
        Log.e(tag, msg);
    }
}
