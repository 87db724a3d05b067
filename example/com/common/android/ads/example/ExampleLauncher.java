/*
 * Runs the example activity under Robolectric for about fifteen seconds, then reports which banner
 * ends up visible, whether the rect sits in its parent and whether the interstitial's dialog is
 * open.
 */
package com.common.android.ads.example;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts ExampleActivity in Robolectric, lets it run for about 15 s and prints what the screen
 * then holds. Run alone: mvn -q test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws InterruptedException {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Each second pairs a real sleep, for work done off the main thread, with a one-second
        // advance of the main looper's clock, so delayed messages such as the retry queue's picks
        // run too.
        for (int second = 0; second < 15; second++) {
            Thread.sleep(1000);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View top = null;
        // The loop keeps the last visible child, which a FrameLayout draws on top.
        for (int i = 0; i < activity.bannerParent.getChildCount(); i++) {
            View child = activity.bannerParent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                top = child;
            }
        }
        System.out.println("banner on top: " + (top == null ? "none" : top.getClass().getSimpleName()));
        System.out.println("rect in its parent: " + (activity.rect.getParent() == activity.rectParent));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("interstitial opened: " + (dialog != null && dialog.isShowing()));
    }
}
