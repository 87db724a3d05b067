package com.common.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * A black, touch-taking view laid over a whole activity window while something must not be
 * touched.
 */
public class LockMask {
    private static LockMask sInstance;
    private View mMask;

    public static synchronized LockMask getInstance() {
        if (sInstance == null) {
            sInstance = new LockMask();
        }
        return sInstance;
    }

    /**
     * A duration above 0 closes the mask after that many ms; otherwise it stays until
     * closeMask().
     */
    public void showMask(Activity activity, int duration, int alpha) {
        // One mask at a time, so an earlier one is removed first.
        closeMask();
        mMask = new View(activity);
        // alpha runs from 0 to 255.
        mMask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        // Clickable, so it takes touches instead of passing them to the views beneath.
        mMask.setClickable(true);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mMask,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (duration > 0) {
            final View mask = mMask;
            mask.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A timer left from an earlier mask must not close a newer one.
                    if (mMask == mask) {
                        closeMask();
                    }
                }
            }, duration);
        }
    }

    public void closeMask() {
        if (mMask != null) {
            ((ViewGroup) mMask.getParent()).removeView(mMask);
            mMask = null;
        }
    }
}
