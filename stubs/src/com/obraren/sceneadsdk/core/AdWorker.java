// Stand-in for the maker's ad SDK AdWorker (plain, no ad network): load() answers onAdLoaded,
// show() puts a placeholder into the banner container (if any) and answers onAdShowed, then the
// callbacks of a rewarded ad watched to the end and onAdClosed. All callbacks are posted to the
// main thread; destroy() stops them.
package com.obraren.sceneadsdk.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraren.sceneadsdk.ad.listener.IAdListener;

public class AdWorker {

    private static boolean sNoFill;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosition;
    private final AdWorkerParams mParams;
    private final IAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public AdWorker(Activity activity, String position, AdWorkerParams params, IAdListener listener) {
        mPosition = position;
        mParams = params;
        mListener = listener;
    }

    /** For tests only: while set, every load fails with "no fill". */
    public static void setNoFillForTest(boolean noFill) {
        sNoFill = noFill;
    }

    public static boolean isNoFillForTest() {
        return sNoFill;
    }

    public String getPosition() {
        return mPosition;
    }

    public void load() {
        post(() -> {
            mLoaded = !sNoFill;
            if (mLoaded) {
                mListener.onAdLoaded();
            } else {
                mListener.onAdFailed("no fill");
            }
        });
    }

    public void show() {
        post(() -> {
            if (!mLoaded) {
                mListener.onAdShowFailed();
                return;
            }
            ViewGroup container = mParams == null ? null : mParams.getBannerContainer();
            if (container != null) {
                addPlaceholder(container);
            }
            mListener.onAdShowed();
            post(() -> {
                mListener.onVideoFinish();
                mListener.onRewardFinish();
                mListener.onAdClosed();
            });
        });
    }

    /** Puts the plain ad placeholder into the container. */
    public static void addPlaceholder(ViewGroup container) {
        TextView adView = new TextView(container.getContext());
        adView.setText("广告");
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.GRAY);
        adView.setGravity(Gravity.CENTER);
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void post(Runnable callback) {
        if (mDestroyed || mListener == null) {
            return;
        }
        mHandler.post(() -> {
            if (!mDestroyed) {
                callback.run();
            }
        });
    }
}
