package com.common.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.android.ads.platform.multiple.SingleBanner;

import java.util.LinkedList;

/**
 * Retries the banners whose request failed: they wait in a first-in first-out queue, and every
 * PICK_DELAY ms the oldest is taken out and asked to load again.
 */
public class AdsManager {
    // The banners' standard reload interval.
    private static final int PICK_DELAY = 5000;
    private static AdsManager sInstance;
    private final LinkedList<SingleBanner> mQueue = new LinkedList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Rule: mPick is pending exactly while the queue is non-empty, so at most one banner is picked
     * per PICK_DELAY.
     */
    private final Runnable mPick = new Runnable() {
        @Override
        public void run() {
            SingleBanner banner;
            synchronized (AdsManager.this) {
                banner = mQueue.poll();
                if (!mQueue.isEmpty()) {
                    mHandler.postDelayed(this, PICK_DELAY);
                }
            }
            // Runs outside the lock. If the banner queues itself again after the queue emptied,
            // cacheToQueue posts mPick anew.
            if (banner != null) {
                banner.pickFromQueue();
            }
        }
    };

    /**
     * The context is not used, and one instance lives for the whole process.
     */
    public static synchronized AdsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdsManager();
        }
        return sInstance;
    }

    public synchronized void cacheToQueue(SingleBanner banner) {
        // A banner waits at most once; queuing it again keeps its place.
        if (mQueue.contains(banner)) {
            return;
        }
        mQueue.add(banner);
        if (mQueue.size() == 1) {
            mHandler.postDelayed(mPick, PICK_DELAY);
        }
    }

    /** Takes a released banner out of the queue, so that it is never picked. */
    public synchronized void removeFromQueue(SingleBanner banner) {
        if (mQueue.remove(banner) && mQueue.isEmpty()) {
            mHandler.removeCallbacks(mPick);
        }
    }
}
