/*
 * Wires ThemeDetailsActivity's views from a root view into its fields, and attaches click handlers
 * to the red-package image and the back button that call back into the activity. The two clicked
 * views are kept in fields so that unbind can detach their listeners. unbind then nulls every view
 * field on the activity and may run only once.
 */
package com.obraren.callshow.activity;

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
import com.obraren.callshow.R;
import com.obraren.callshow.view.KSVideoTurnView;

public class ThemeDetailsActivity_ViewBinding implements Unbinder {
  private ThemeDetailsActivity target;

  /**
   * Holds the red-package view so that unbind can remove its click listener.
   */
  private View view7f090a2c;

  /**
   * Holds the back button, which has no field on the activity, so that its listener can still be
   * removed in unbind.
   */
  private View view7f0900ec;

  @UiThread
  public ThemeDetailsActivity_ViewBinding(ThemeDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThemeDetailsActivity_ViewBinding(final ThemeDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_video_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    // The view is looked up once and used for both the field and the click handler. The
    // description names both uses, so a missing view reports them together.
    view = Utils.findRequiredView(source, R.id.view_video_item_redpackage, "field 'mIvRedPackage' and method 'onRedPackageClick'");
    target.mIvRedPackage = Utils.castView(view, R.id.view_video_item_redpackage, "field 'mIvRedPackage'", ImageView.class);
    view7f090a2c = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables itself, so
    // a fast double tap calls onRedPackageClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedPackageClick(p0);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvTodayCoin = Utils.findRequiredViewAsType(source, R.id.tv_today_coin, "field 'mTvTodayCoin'", TextView.class);
    target.mTurnView = Utils.findRequiredViewAsType(source, R.id.turn_view, "field 'mTurnView'", KSVideoTurnView.class);
    target.mVideoWatchGuide = Utils.findRequiredViewAsType(source, R.id.video_watch_guide, "field 'mVideoWatchGuide'", TextView.class);
    target.mIvGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mIvGift'", ImageView.class);
    target.mLottieView = Utils.findRequiredViewAsType(source, R.id.lottie_view, "field 'mLottieView'", LottieAnimationView.class);
    target.mIvFlyCoin1 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin1, "field 'mIvFlyCoin1'", ImageView.class);
    target.mIvFlyCoin2 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin2, "field 'mIvFlyCoin2'", ImageView.class);
    target.mIvFlyCoin3 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin3, "field 'mIvFlyCoin3'", ImageView.class);
    target.mIvFlyCoin4 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin4, "field 'mIvFlyCoin4'", ImageView.class);
    target.mIvFlyCoin5 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin5, "field 'mIvFlyCoin5'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    view7f0900ec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemeDetailsActivity target = this.target;
    // Throws on a second call; target is cleared right after this check so that the check can
    // catch it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mIvRedPackage = null;
    target.mTvTitle = null;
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

    // Detaching the listeners drops the anonymous classes' references to the activity, so these
    // views no longer keep it reachable.
    view7f090a2c.setOnClickListener(null);
    view7f090a2c = null;
    view7f0900ec.setOnClickListener(null);
    view7f0900ec = null;
  }
}
