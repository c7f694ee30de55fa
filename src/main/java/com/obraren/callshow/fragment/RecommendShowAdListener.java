/*
 * Reacts to one ad's lifecycle events for RecommendShowFragment. It reads and drives the
 * fragment's ad worker, adapter, layout manager and current video item. It reports exposure, click
 * and result events using the title and position given at construction. A successful load shows
 * the ad through mSetShowAdWorker. A failed load, a failed show and a close each refresh the
 * adapter's set-show ad array and the visible item, then continue with setCallShowData.
 */
package com.obraren.callshow.fragment;

import android.util.Log;

import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.ToastUtils;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.util.AdUtils;
import com.obraren.callshow.util.SensorDataUtil;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;

class RecommendShowAdListener extends SimpleAdListener {
    final RecommendShowFragment fragment;
    final String adTitle;
    final String adPosition;
    RecommendShowAdListener(RecommendShowFragment fragment, String adTitle, String adPosition ){
        this.fragment = fragment;
        this.adTitle = adTitle;
        this.adPosition = adPosition;
    }
    @Override
    public void onAdLoaded() {
        Log.e(fragment.TAG,"onAdLoaded");
        // The ad is displayed only once it has loaded; onAdShowed or onAdShowFailed follows from
        // this call.
        fragment.mSetShowAdWorker.show();
    }

    @Override
    public void onAdFailed(String errorMsg) {
        Log.e(fragment.TAG,"onAdFailed");
        // The result event is sent with 0 here and with 1 in onAdShowed; onAdShowFailed sends no
        // result event.
        SensorDataUtil.trackCSAppSceneAdResult(
                10,
                adTitle,
                "",
                adPosition,
                0
        );
        fragment.themeDetailsAdapter.updateSetShowAdArray(fragment.mSetShowAdArray);
        VideoItemView view = fragment.getCurrentVideoItemView();
        // The current item may be null; then only the adapter update and setCallShowData run.
        if (view != null) {
            view.refreshListView();
            view.resetSetShowBtnText(true);
        }
        fragment.setCallShowData();
    }

    @Override
    public void onAdClicked() {
        Log.e(fragment.TAG,"onAdClicked");
        // The first visible position from the fragment's layout manager is sent as the position of
        // the click.
        int firstVisiblePosition = fragment.manager.findFirstVisibleItemPosition();
        SensorDataUtil.trackCSAppExposureClick(
                adTitle,
                2,
                firstVisiblePosition,
                adPosition,
                12,
                ""
        );
    }

    @Override
    public void onAdShowed() {
        Log.e(fragment.TAG,"onAdShowed");
        int firstVisiblePosition = fragment.manager.findFirstVisibleItemPosition();
        SensorDataUtil.trackCSAppExposure(
                adTitle,
                2,
                firstVisiblePosition,
                adPosition,
                12,
                ""
        );
        SensorDataUtil.trackCSAppSceneAdResult(10, adTitle, "", adPosition,
                1);
        // The toast asks the user not to leave before the countdown ends while the call show is
        // being set.
        ToastUtils.toast("来电秀设置中\n倒计时结束前请勿退出");
        // Tips appear only for positions that AdManager flags, posted to the main thread 500 ms
        // later.
        if (AdManager.getInstance().needAdTips(adPosition)){
            HandlerUtil.runInMainTheard(() -> {
                AdUtils.showAdTips();
            },500);
        }
    }

    @Override
    public void onAdShowFailed() {
        Log.e(fragment.TAG,"onAdShowFailed");
        fragment.themeDetailsAdapter.updateSetShowAdArray(fragment.mSetShowAdArray);
        VideoItemView view = fragment.getCurrentVideoItemView();
        if (view != null) {
            view.refreshListView();
            view.resetSetShowBtnText(true);
        }
        fragment.setCallShowData();
    }

    @Override
    public void onAdClosed() {
        Log.e(fragment.TAG,"onAdClosed");
        ToastUtils.showToast("解锁成功");
        fragment.themeDetailsAdapter.updateSetShowAdArray(fragment.mSetShowAdArray);
        VideoItemView view = fragment.getCurrentVideoItemView();
        if (view != null) {
            view.refreshListView();
            view.resetSetShowBtnText(true);
        }
        // Unlike the failure paths, setCallShowData runs only after a 200 ms main-thread delay,
        // following the success toast and the item refresh.
        HandlerUtil.runInMainTheard(() -> {
            fragment.setCallShowData();
        }, 200);
    }
}
