/*
 * Static helpers for screen class, banner size, dp-to-pixel conversion and opening a store page.
 */
package com.common.android.ads.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;

public class AdsTools {

    public static boolean isTablet(Context context) {
        // A smallest width of 600 dp counts as a tablet in either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The widest standard banner that fits the screen, as {width, height} in dp, or null when
     * none does.
     */
    public static int[] getAdjustBannerSize4Tablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Checked widest first: 800 dp gives {728, 90}, 500 dp gives {468, 60} and 400 dp gives
        // null.
        if (config.screenWidthDp >= 728) {
            return new int[]{728, 90};
        }
        if (config.screenWidthDp >= 468) {
            return new int[]{468, 60};
        }
        return null;
    }

    public static float convertDpToPixel(float dp) {
        // Uses the system's density rather than a context's; at density 2, 50 dp gives 100 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static void openAppStore(Context context, String target) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target));
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
