/*
 * Holds one main-thread Handler and one cached thread pool, shared by every caller, for running
 * SafetyTask objects on the UI thread or in the background.
 */
package com.vivo.unionsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts threads as they are needed and reuses idle ones.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();

    public static void runOnUiThread(SafetyTask task) {
        // On the main thread the task runs at once and finishes before this method returns; from
        // any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            uiHandler.post(task);
        }
    }

    public static void runOnUiThread(long delay, SafetyTask task) {
        // Always posts, even from the main thread; removeFromUiThread can cancel it only before it
        // runs, and needs the same task object.
        uiHandler.postDelayed(task, delay);
    }

    public static void removeFromUiThread(SafetyTask task) {
        uiHandler.removeCallbacks(task);
    }

    public static void runOnWorkerThread(SafetyTask task) {
        worker.execute(task);
    }
}
