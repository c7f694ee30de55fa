/*
 * Posts work to the main thread from any thread, using one shared Handler on the main Looper.
 */
package com.obraren.callshow.base.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void runInMainTheard(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void runInMainTheard(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        // Removes every pending post of this same Runnable instance, delayed or not; a new lambda
        // with the same body is a different instance and is not matched.
        sMainHandler.removeCallbacks(runnable);
    }
}
