/*
 * Stand-in for the ad networks' servers, shared by the SDK stand-ins in stubs/ (Google Mobile Ads,
 * Audience Network, MoPub). It answers requests on the main looper and draws plain placeholders.
 */
package adnetwork;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

public final class FakeAdServer {
    /** The time a request takes to answer, as a network round trip would. */
    public static final int LATENCY_MS = 500;
    public static final int DFP_COLOR = 0xFF1A73E8;
    public static final int FAN_COLOR = 0xFF3B5998;
    public static final int MOPUB_COLOR = 0xFFE65100;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FakeAdServer() {
    }

    /**
     * Answers the loader's request LATENCY_MS later on the main looper: a non-empty unit id fills,
     * an empty or null one has no fill.
     */
    public static void request(Object loader, String unitId, Runnable fill, Runnable noFill) {
        MAIN.postAtTime(TextUtils.isEmpty(unitId) ? noFill : fill, loader,
                SystemClock.uptimeMillis() + LATENCY_MS);
    }

    /** Drops the loader's pending answers. */
    public static void cancel(Object loader) {
        MAIN.removeCallbacksAndMessages(loader);
    }

    /** Shows a loaded banner or rect as a block of its vendor's colour at its size in dp. */
    public static void showBanner(View view, int color, int widthDp, int heightDp, Runnable click) {
        float density = view.getResources().getDisplayMetrics().density;
        view.setBackgroundColor(color);
        view.setMinimumWidth((int) (widthDp * density));
        view.setMinimumHeight((int) (heightDp * density));
        view.setOnClickListener(v -> click.run());
    }

    /** Opens a full-screen placeholder in the vendor's colour for a loaded interstitial. */
    public static void openInterstitial(Context context, int color, Runnable opened, Runnable clicked, Runnable closed) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View content = new View(context);
        content.setBackgroundColor(color);
        content.setOnClickListener(v -> clicked.run());
        dialog.setContentView(content);
        dialog.setOnShowListener(d -> opened.run());
        dialog.setOnDismissListener(d -> closed.run());
        dialog.show();
    }
}
