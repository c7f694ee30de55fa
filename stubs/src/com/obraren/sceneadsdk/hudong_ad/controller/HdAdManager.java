// Stand-in for the maker's ad SDK interactive-ad manager (plain, no ad network): loadAd() answers
// onLoad with an HdAdData on the main thread, or onFail("no fill") while AdWorker's test switch is on.
package com.obraren.sceneadsdk.hudong_ad.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.hudong_ad.data.HdAdData;
import com.obraren.sceneadsdk.hudong_ad.listener.IHdAdListener;

public class HdAdManager {

    private static HdAdManager sInstance;

    private HdAdManager() {
    }

    public static synchronized HdAdManager getIns(Context context) {
        if (sInstance == null) {
            sInstance = new HdAdManager();
        }
        return sInstance;
    }

    public void loadAd(String position, IHdAdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdWorker.isNoFillForTest()) {
                listener.onFail("no fill");
            } else {
                listener.onLoad(new HdAdData(listener));
            }
        });
    }
}
