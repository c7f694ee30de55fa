/*
 * Loads and shows ads through the sceneadsdk AdWorker and the interactive HdAdManager, and reads
 * redirect ids and titles for banner types from IconBannerManager's banner configs. Each
 * showSpashAd overload first destroys any worker stored for the same code. It then builds a new
 * AdWorker whose listener shows the ad once it has loaded, stores that worker in the shared map
 * before calling load, and, in the two longer overloads, reports load, exposure and click events
 * through SensorDataUtil. Workers stay in the map until destroy or destroyAll releases them, or
 * until a new show call for the same code replaces them.
 */
package com.obraren.callshow.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.annimon.stream.function.BooleanConsumer;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.bean.RedirectDto;
import com.obraren.callshow.ring.RingPlayerCtrl;
import com.obraren.callshow.util.AdUtils;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.SensorDataUtil;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.AdWorkerParams;
import com.obraren.sceneadsdk.hudong_ad.controller.HdAdManager;
import com.obraren.sceneadsdk.hudong_ad.data.HdAdData;
import com.obraren.sceneadsdk.hudong_ad.listener.IHdAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告管理类，管理启动开屏广告和金刚位后banner广告的点击广告加载
 */
public class AdManager {

    private static final String TAG = "AdManager";
    /**
     * Live workers keyed by ad code, at most one per code, because every show overload destroys
     * the previous entry before storing a new one.
     */
    private Map<String, AdWorker> mSpashAdWorkers;
    /**
     * Ad codes for which onAdShowed also schedules AdUtils.showAdTips; the list is fixed at
     * construction and only read through needAdTips.
     */
    private List<String> mAdTips;
    private static AdManager sInstance;

    private AdManager() {
        mSpashAdWorkers = new HashMap<>();
        mAdTips = new ArrayList<>();
        mAdTips.add("742");
        mAdTips.add("718");
        mAdTips.add("719");
        mAdTips.add("744");
        mAdTips.add("747");
        mAdTips.add("200");
        mAdTips.add("230");
        mAdTips.add("566");
    }

    /**
     * Creates the single instance on the first call; the second null check inside the lock keeps
     * two threads that both passed the first check from each creating one.
     */
    public static AdManager getInstance() {
        if (sInstance == null) {
            synchronized (AdManager.class) {
                if (sInstance == null) {
                    sInstance = new AdManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Exact, case-sensitive match against the fixed tip list; a null or unlisted code returns
     * false.
     */
    public boolean needAdTips(String adCode) {
        return mAdTips != null && mAdTips.contains(adCode);
    }

    /**
     * Loads an interactive ad for adPosition and binds it to view; if view or context is null or
     * adPosition is empty, nothing is loaded and nothing is reported.
     */
    public void showInteraAd(Context context, View view, String adPosition) {
        if (view != null && context != null && !TextUtils.isEmpty(adPosition)) {
            // 加载横幅互动广告
            HdAdManager.getIns(context.getApplicationContext()).loadAd(adPosition, new IHdAdListener() {
                @Override
                public void onLoad(HdAdData hdAdData) {
                    // A load callback with null data registers nothing and reports neither success
                    // nor failure.
                    if (hdAdData != null) {
                        hdAdData.regView(view);
                        // Reports a successful load for this position with result 1; onFail
                        // reports the same event with 0.
                        SensorDataUtil.trackCSAppSceneAdResult(4, "", "",
                                adPosition, 1);
                    }
                }

                @Override
                public void onFail(String s) {
                    SensorDataUtil.trackCSAppSceneAdResult(4, "", "",
                            adPosition, 0);
                }

                @Override
                public void onClose() {

                }

                @Override
                public void onAdClick() {

                }
            });
        }
    }

    /**
     * 显示开屏广告.
     *
     * @param activity Activity.
     */
    public void showSpashAd(String spashAdCode, Activity activity) {
        // An empty code does nothing at all, not even the destroy step.
        if (TextUtils.isEmpty(spashAdCode)) {
            return;
        }
        // Releases any earlier worker for this code so the map keeps one worker per code; this
        // runs even when activity is null, in which case the old worker is removed and nothing
        // replaces it.
        destroy(spashAdCode);
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(null);
        if (activity != null) {
            AdWorker adWorker = new AdWorker(activity, spashAdCode,
                    params, new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                    // The outer local adWorker is not yet assigned when this listener is created,
                    // so the callback reads the worker from the map; if destroy has removed it,
                    // nothing is shown, and if a later call stored a newer worker under the same
                    // code, that newer one is shown.
                    AdWorker adWorker = mSpashAdWorkers.get(spashAdCode);
                    if (adWorker != null) {
                        adWorker.show();
                    }
                }
                // Every other event is ignored in this overload, so the caller gets no signal of
                // failure, showing or closing.
                @Override
                public void onAdClicked() {}
                @Override
                public void onAdShowed() {}
                @Override
                public void onAdShowFailed() {}
                @Override
                public void onAdFailed(String s) {}
                @Override
                public void onAdClosed() {}
                @Override
                public void onRewardFinish() {}
                @Override
                public void onVideoFinish() {}
                @Override
                public void onSkippedVideo() {}
                @Override
                public void onStimulateSuccess() {}
            });
            // Stored before load so onAdLoaded can find the worker even if the SDK calls back
            // before load returns.
            mSpashAdWorkers.put(spashAdCode, adWorker);
            adWorker.load();
        }
    }

    /**
     * 显示广告.
     *
     * @param adCode           金刚位或广告位置.
     * @param sensorOrderSize  上报广告是否播放成功的同事需要根据播放的位置参数
     * @param activity         Activity.
     * @param playSuccessCheck 广告是否播放成功.
     */
    public void showSpashAd(String adCode, int sensorOrderSize,
                            Activity activity, BooleanConsumer playSuccessCheck) {
        // Same lifecycle as the two-argument overload, plus reporting and a callback:
        // playSuccessCheck gets false on a load or show failure and true when the shown ad is
        // closed.
        if (TextUtils.isEmpty(adCode)) {
            return;
        }
        destroy(adCode);
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(null);
        if (activity != null) {
            AdWorker adWorker = new AdWorker(activity, adCode,
                    params, new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                    LogUtil.log(TAG, "onAdLoaded");
                    AdWorker adWorker = mSpashAdWorkers.get(adCode);
                    if (adWorker != null) {
                        adWorker.show();
                    }
                    // Reports the load result under sensorOrderSize with 1 after show has been
                    // requested; onAdFailed reports the same event with 0.
                    SensorDataUtil.trackCSAppSceneAdResult(sensorOrderSize, "", "",
                            adCode, 1);
                }
                @Override
                public void onAdFailed(String s) {
                    LogUtil.log(TAG, adCode + " onAdFailed, msg = " + s);
                    if (playSuccessCheck != null) {
                        playSuccessCheck.accept(false);
                    }
                    SensorDataUtil.trackCSAppSceneAdResult(sensorOrderSize, "", "",
                            adCode, 0);
                }

                @Override
                public void onAdClicked() {
                    LogUtil.log(TAG, "onAdClicked");
                    SensorDataUtil.trackCSAppExposureClick("",
                            2,
                            0,
                            adCode,
                            sensorOrderSize,
                            "");
                }
                @Override
                public void onAdShowed() {
                    LogUtil.log(TAG, "onAdShowed");
                    // For codes in the tip list, the tip is not shown at once but scheduled
                    // through HandlerUtil.runInMainTheard with a 500 delay.
                    if (needAdTips(adCode)) {
                        HandlerUtil.runInMainTheard(() -> AdUtils.showAdTips(), 500);
                    }
                    SensorDataUtil.trackCSAppExposure("",
                            2,
                            0,
                            adCode,
                            sensorOrderSize,
                            "");
                }
                @Override
                public void onAdShowFailed() {
                    if (playSuccessCheck != null) {
                        playSuccessCheck.accept(false);
                    }
                }
                @Override
                public void onAdClosed() {
                    // Only closing reports success; the reward, video and skip events below are
                    // ignored.
                    if (playSuccessCheck != null) {
                        playSuccessCheck.accept(true);
                    }
                }
                @Override
                public void onRewardFinish() {}
                @Override
                public void onVideoFinish() {}
                @Override
                public void onSkippedVideo() {}
                @Override
                public void onStimulateSuccess() {}
            });
            mSpashAdWorkers.put(adCode, adWorker);
            adWorker.load();
        }
    }

    /**
     * 显示广告.
     *
     * @param adCode           金刚位或广告位置.
     * @param sensorOrderSize  上报广告是否播放成功的同事需要根据播放的位置参数
     * @param activity         Activity.
     * @param playSuccessCheck 广告是否播放成功.
     * @param playFinishCheck  广告起播完成.
     */
    public void showSpashAd(String adCode, int sensorOrderSize,
                            Activity activity, BooleanConsumer playSuccessCheck,
                            BooleanConsumer playFinishCheck) {
        // Extends the previous overload with playFinishCheck, which gets true once the ad is on
        // screen and false if loading fails (onAdShowFailed does not call it), and with pausing
        // the ringtone while the ad is shown.
        if (TextUtils.isEmpty(adCode)) {
            return;
        }
        destroy(adCode);
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(null);
        if (activity != null) {
            AdWorker adWorker = new AdWorker(activity, adCode,
                    params, new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                    AdWorker adWorker = mSpashAdWorkers.get(adCode);
                    if (adWorker != null) {
                        adWorker.show();
                    }
                    SensorDataUtil.trackCSAppSceneAdResult(sensorOrderSize, "", "",
                            adCode, 1);
                }
                @Override
                public void onAdFailed(String s) {
                    if (playSuccessCheck != null) {
                        playSuccessCheck.accept(false);
                    }

                    // A load failure ends both callbacks with false, since the ad never reaches
                    // the screen.
                    if (playFinishCheck != null) {
                        playFinishCheck.accept(false);
                    }
                    SensorDataUtil.trackCSAppSceneAdResult(sensorOrderSize, "", "",
                            adCode, 0);
                }

                @Override
                public void onAdClicked() {
                    SensorDataUtil.trackCSAppExposureClick("",
                            2,
                            0,
                            adCode,
                            sensorOrderSize,
                            "");
                }
                @Override
                public void onAdShowed() {
                    if (needAdTips(adCode)) {
                        HandlerUtil.runInMainTheard(() -> AdUtils.showAdTips(), 500);
                    }
                    if (playFinishCheck != null) {
                        playFinishCheck.accept(true);
                    }
                    // Ringtone playback is paused only once the ad is actually showing, and is
                    // resumed in onAdClosed.
                    RingPlayerCtrl.pause();
                    SensorDataUtil.trackCSAppExposure("",
                            2,
                            0,
                            adCode,
                            sensorOrderSize,
                            "");
                }
                @Override
                public void onAdShowFailed() {
                    if (playSuccessCheck != null) {
                        playSuccessCheck.accept(false);
                    }
                }
                @Override
                public void onAdClosed() {
                    if (playSuccessCheck != null) {
                        playSuccessCheck.accept(true);
                    }
                    // Resumes the ringtone paused in onAdShowed, after the success callback has
                    // run.
                    RingPlayerCtrl.continuePlay();
                }

                @Override
                public void onRewardFinish() {}
                @Override
                public void onVideoFinish() {}
                @Override
                public void onSkippedVideo() {}
                @Override
                public void onStimulateSuccess() {}
            });
            // 保存广告业务确定是否需要销毁广告.
            mSpashAdWorkers.put(adCode, adWorker);
            adWorker.load();
        }
    }

    /**
     * Reads the redirect id of the first banner configured for type and returns an empty string
     * when there is no list, the list is empty, or the first entry has no redirect or an empty id;
     * later entries are never consulted. type must not be null, because the backing
     * ConcurrentHashMap throws on a null key.
     */
    public String getAdPosition(String type) {
        List<BannerData.BannerInfo> bannerInfos = IconBannerManager.getInstance().getBannerConfigs().get(type);
        if (bannerInfos != null && bannerInfos.size() > 0) {
            BannerData.BannerInfo bannerInfo = bannerInfos.get(0);
            RedirectDto redirectDto;
            if ((redirectDto = bannerInfo.getRedirectDto()) != null
                    && !TextUtils.isEmpty(redirectDto.getRedirectId())) {
                return redirectDto.getRedirectId();
            }
        }
        return "";
    }

    /**
     * Same lookup as getAdPosition, but returns the first banner's title, again falling back to an
     * empty string.
     */
    public String getAdTitle(String type) {
        List<BannerData.BannerInfo> bannerInfos = IconBannerManager.getInstance().getBannerConfigs().get(type);
        if (bannerInfos != null && bannerInfos.size() > 0) {
            BannerData.BannerInfo bannerInfo = bannerInfos.get(0);
            RedirectDto redirectDto;
            if ((redirectDto = bannerInfo.getRedirectDto()) != null
                    && !TextUtils.isEmpty(redirectDto.getTitle())) {
                return redirectDto.getTitle();
            }
        }
        return "";
    }

    /**
     * 销毁启动开屏广告，释放资源.
     *
     * @param adCode 跟断广告位置类型.
     */
    public void destroy(String adCode) {
        // Empty codes and codes with no stored worker are ignored, so a second call for the same
        // code does nothing.
        if (TextUtils.isEmpty(adCode)) {
            return;
        }
        AdWorker adWorker = mSpashAdWorkers.get(adCode);
        if (adWorker != null) {
            adWorker.destroy();
            mSpashAdWorkers.remove(adCode);
        }
    }

    /**
     * Destroys every stored worker and then empties the map; clearing after the loop avoids
     * modifying the HashMap while its entry set is being iterated.
     */
    public void destroyAll() {
        for (Map.Entry<String, AdWorker> adWorkerEntry : mSpashAdWorkers.entrySet()) {
            AdWorker adWorker = adWorkerEntry.getValue();
            adWorker.destroy();
        }
        mSpashAdWorkers.clear();
    }
}
