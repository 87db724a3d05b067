package com.common.android.analyticscenter.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class BaseApplication extends Application {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task at once on the main thread, else posts it to the main looper.
     */
    public static void runOnUiThread(Runnable task) {
        // On the main thread the task finishes before this returns; elsewhere it runs later. A
        // thread with no looper also posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }
}
