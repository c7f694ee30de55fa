/*
 * Connects one set-call-show ad worker back to ThemeDetailsActivity. A loaded ad is shown at once,
 * and clicks, exposures and results are reported under the stored title and position. Every ending
 * path copies the activity's mSetShowAdArray into the adapter before it refreshes the visible
 * page. The listener reads the activity's manager, themeDetailsAdapter and mSetShowAdWorker fields
 * directly, so those must be set before the worker is loaded.
 */
package com.obraren.callshow.activity;

import android.util.Log;

import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.ToastUtils;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.util.AdUtils;
import com.obraren.callshow.util.SensorDataUtil;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;

/**
 * Listener for the ad shown before a call show is set. Closing, load failure and show failure all
 * refresh the current item and call setCallShowData, so setting goes on whether or not the ad
 * plays.
 */
class ThemeDetailsAdListener extends SimpleAdListener {
   final ThemeDetailsActivity activity;
   final String adPosition;
   final String adTitle;

   /**
    * The arguments come as title, then position, the reverse of the order in which the fields are
    * declared.
    */
   ThemeDetailsAdListener(ThemeDetailsActivity activity, String adTitle, String adPosition) {
      this.activity = activity;
      this.adTitle = adTitle;
      this.adPosition = adPosition;
   }

   @Override
   public void onAdClicked() {
      Log.e(this.activity.TAG, "onAdClicked");
      // The first visible item of the activity's layout manager is reported as the exposure
      // position.
      int position = this.activity.manager.findFirstVisibleItemPosition();
      // The position is RecyclerView.NO_POSITION (-1) when no item is visible, and it is reported
      // unchanged.
      SensorDataUtil.trackCSAppExposureClick(this.adTitle, 2, position, this.adPosition, 12, "");
   }

   @Override
   public void onAdClosed() {
      Log.e(this.activity.TAG, "onAdClosed");
      ToastUtils.showToast("\u89e3\u9501\u6210\u529f");
      // These refresh steps repeat in onAdFailed and onAdShowFailed; keep all three in step.
      this.activity.themeDetailsAdapter.updateSetShowAdArray(this.activity.mSetShowAdArray);
      VideoItemView view = this.activity.getCurrentVideoItemView();
      if(view != null) {
         view.refreshListView();
         // true is passed on every path, so the button text changes even when the ad failed.
         view.resetSetShowBtnText(true);
      }

      // Delayed 200 ms on the main thread here, while the failure paths call setCallShowData at
      // once.
      HandlerUtil.runInMainTheard(() -> {
         this.activity.setCallShowData();
      }, 200L);
   }

   @Override
   public void onAdFailed(String msg) {
      Log.e(this.activity.TAG, "onAdFailed");
      this.activity.themeDetailsAdapter.updateSetShowAdArray(this.activity.mSetShowAdArray);
      VideoItemView view = this.activity.getCurrentVideoItemView();
      if(view != null) {
         view.refreshListView();
         view.resetSetShowBtnText(true);
      }

      this.activity.setCallShowData();
      // Result 0 here and 1 in onAdShowed; onAdShowFailed records no result.
      SensorDataUtil.trackCSAppSceneAdResult(10, this.adTitle, "", this.adPosition, 0);
   }

   @Override
   public void onAdLoaded() {
      Log.e(this.activity.TAG, "onAdLoaded");
      // A loaded ad is shown at once through mSetShowAdWorker.
      this.activity.mSetShowAdWorker.show();
   }

   @Override
   public void onAdShowFailed() {
      Log.e(this.activity.TAG, "onAdShowFailed");
      this.activity.themeDetailsAdapter.updateSetShowAdArray(this.activity.mSetShowAdArray);
      VideoItemView view = this.activity.getCurrentVideoItemView();
      if(view != null) {
         view.refreshListView();
         view.resetSetShowBtnText(true);
      }

      this.activity.setCallShowData();
   }

   @Override
   public void onAdShowed() {
      Log.e(this.activity.TAG, "onAdShowed");
      int position = this.activity.manager.findFirstVisibleItemPosition();
      // The exposure and a success result are both sent at show time, using the position of the
      // page visible at that moment.
      SensorDataUtil.trackCSAppExposure(this.adTitle, 2, position, this.adPosition, 12, "");
      SensorDataUtil.trackCSAppSceneAdResult(10, this.adTitle, "", this.adPosition, 1);
      ToastUtils.toast("\u6765\u7535\u79c0\u8bbe\u7f6e\u4e2d\n\u5012\u8ba1\u65f6\u7ed3\u675f\u524d\u8bf7\u52ff\u9000\u51fa");
      if(AdManager.getInstance().needAdTips(this.adPosition)) {
         // The ad tip follows 500 ms after showing, and only for positions where needAdTips is
         // true.
         HandlerUtil.runInMainTheard(() -> {
            AdUtils.showAdTips();
         }, 500L);
      }

   }
}
