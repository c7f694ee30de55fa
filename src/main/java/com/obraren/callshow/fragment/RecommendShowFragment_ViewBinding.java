/*
 * Connects RecommendShowFragment to its inflated layout. The constructor finds fourteen required
 * views and assigns each to a fragment field after a type check. It makes the red-package image
 * the only click target, forwarding taps to onRedPackageClick through a debounced listener. unbind
 * reverses this once, nulling the fields and removing the listener; calling it a second time
 * throws.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.base.view.LoadFailView;
import com.obraren.callshow.view.KSVideoTurnView;

public class RecommendShowFragment_ViewBinding implements Unbinder {
  private RecommendShowFragment target;

  /**
   * Retained only so unbind can detach the red-package listener without reading the fragment's
   * field.
   */
  private View redPackageClickView;

  @UiThread
  public RecommendShowFragment_ViewBinding(final RecommendShowFragment target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view of the wrong class, throws here with the quoted field name in the
    // message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_video_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    // The red-package view is looked up once and used twice: it is cast into mIvRedPackage and
    // given the click listener.
    view = Utils.findRequiredView(source, R.id.view_video_item_redpackage, "field 'mIvRedPackage' and method 'onRedPackageClick'");
    target.mIvRedPackage = Utils.castView(view, R.id.view_video_item_redpackage, "field 'mIvRedPackage'", ImageView.class);
    redPackageClickView = view;
    // Debouncing ignores further taps until the main thread re-enables clicks, so a double tap
    // calls onRedPackageClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedPackageClick(p0);
      }
    });
    target.mLoadFailView = Utils.findRequiredViewAsType(source, R.id.loadFailView, "field 'mLoadFailView'", LoadFailView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.theme_list_smartrefreshlayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.mTvTodayCoin = Utils.findRequiredViewAsType(source, R.id.tv_today_coin, "field 'mTvTodayCoin'", TextView.class);
    target.mTurnView = Utils.findRequiredViewAsType(source, R.id.turn_view, "field 'mTurnView'", KSVideoTurnView.class);
    target.mVideoWatchGuide = Utils.findRequiredViewAsType(source, R.id.video_watch_guide, "field 'mVideoWatchGuide'", TextView.class);
    target.mIvGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mIvGift'", ImageView.class);
    target.mLottieView = Utils.findRequiredViewAsType(source, R.id.lottie_view, "field 'mLottieView'", LottieAnimationView.class);
    // The five fly-coin images have separate ids, and each one is bound to its own field.
    target.mIvFlyCoin1 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin1, "field 'mIvFlyCoin1'", ImageView.class);
    target.mIvFlyCoin2 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin2, "field 'mIvFlyCoin2'", ImageView.class);
    target.mIvFlyCoin3 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin3, "field 'mIvFlyCoin3'", ImageView.class);
    target.mIvFlyCoin4 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin4, "field 'mIvFlyCoin4'", ImageView.class);
    target.mIvFlyCoin5 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin5, "field 'mIvFlyCoin5'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendShowFragment target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mIvRedPackage = null;
    target.mLoadFailView = null;
    target.mSmartRefreshLayout = null;
    target.mTvTodayCoin = null;
    target.mTurnView = null;
    target.mVideoWatchGuide = null;
    target.mIvGift = null;
    target.mLottieView = null;
    target.mIvFlyCoin1 = null;
    target.mIvFlyCoin2 = null;
    target.mIvFlyCoin3 = null;
    target.mIvFlyCoin4 = null;
    target.mIvFlyCoin5 = null;

    // Removing the listener frees the anonymous class that holds the final target reference.
    redPackageClickView.setOnClickListener(null);
    redPackageClickView = null;
  }
}
