/*
 * Runs a countdown on the main looper, reporting the days, hours, minutes and seconds left and
 * then calling onFinish once. Times come from elapsedRealtime, so changing the wall clock does not
 * shift the countdown. One instance runs one countdown: start cancels any running one, and
 * onDestroy stops the ticks.
 */
package com.obraren.callshow.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时：每秒回调剩余的天、时、分、秒，结束时回调 onFinish
 */
public class CountDownHelper {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTask;

    public void start(long millis, OnCountDownCallBack callBack) {
        onDestroy();
        final long endTime = SystemClock.elapsedRealtime() + millis;
        mTask = new Runnable() {
            @Override
            public void run() {
                long left = endTime - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    mTask = null;
                    callBack.onFinish();
                    return;
                }
                // Whole seconds rounded up, so the last tick shows 1 and the finish follows it.
                long seconds = (left + 999) / 1000;
                callBack.onProcess((int) (seconds / 86400), (int) (seconds % 86400 / 3600),
                        (int) (seconds % 3600 / 60), (int) (seconds % 60));
                // Waits until the rounded value next drops. With 2500 ms left it shows 3 and waits
                // 500 ms, then it shows 2 and waits 1000 ms.
                mHandler.postDelayed(this, left - (seconds - 1) * 1000);
            }
        };
        // The first tick runs at once on the caller's thread. Later ticks run on the main looper.
        mTask.run();
    }

    public void onDestroy() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            mTask = null;
        }
    }

    public interface OnCountDownCallBack {
        void onProcess(int day, int h, int m, int s);

        void onFinish();
    }
}
