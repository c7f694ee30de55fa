/*
 * Connects the task center fragment's view fields to views looked up by id under a root view, and
 * sets them back to null on unbind. The constructor fills every field from the inflated layout.
 * ButterKnife's required lookups throw if an id is missing or the view has the wrong type. unbind
 * nulls the same fields and can run only once.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.view.TaskHeaderView;
import com.obraren.callshow.view.TaskView;
import com.obraren.callshow.view.VideoAdPreView;

public class TaskCenterFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the same fragment's fields; null once unbound.
   */
  private TaskCenterFragment target;

  @UiThread
  public TaskCenterFragment_ViewBinding(TaskCenterFragment target, View source) {
    this.target = target;

    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.mTaskHeaderView = Utils.findRequiredViewAsType(source, R.id.task_header, "field 'mTaskHeaderView'", TaskHeaderView.class);
    target.mTaskNewUserView = Utils.findRequiredViewAsType(source, R.id.task_new_user, "field 'mTaskNewUserView'", TaskView.class);
    target.mTaskDaily = Utils.findRequiredViewAsType(source, R.id.task_daily, "field 'mTaskDaily'", TaskView.class);
    target.mTaskRecommend = Utils.findRequiredViewAsType(source, R.id.task_recommend, "field 'mTaskRecommend'", TaskView.class);
    target.mTaskContainer = Utils.findRequiredViewAsType(source, R.id.task_container, "field 'mTaskContainer'", LinearLayout.class);
    // Looked up without a type check, so whatever view has this id is accepted.
    target.mMaskView = Utils.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
    target.mGroupCoinIncrease = Utils.findRequiredViewAsType(source, R.id.group_coin_increase, "field 'mGroupCoinIncrease'", Group.class);
    target.mLottieCoin = Utils.findRequiredViewAsType(source, R.id.lottie_coin, "field 'mLottieCoin'", LottieAnimationView.class);
    target.mTvAddCoin = Utils.findRequiredViewAsType(source, R.id.tv_add_coin, "field 'mTvAddCoin'", TextView.class);
    target.mTvAddCoinTips = Utils.findRequiredViewAsType(source, R.id.tv_add_coin_tips, "field 'mTvAddCoinTips'", TextView.class);
    // The five fly-coin images are bound one to one, in order, to ids iv_fly_coin1 through
    // iv_fly_coin5.
    target.mIvFlyCoin1 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin1, "field 'mIvFlyCoin1'", ImageView.class);
    target.mIvFlyCoin2 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin2, "field 'mIvFlyCoin2'", ImageView.class);
    target.mIvFlyCoin3 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin3, "field 'mIvFlyCoin3'", ImageView.class);
    target.mIvFlyCoin4 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin4, "field 'mIvFlyCoin4'", ImageView.class);
    target.mIvFlyCoin5 = Utils.findRequiredViewAsType(source, R.id.iv_fly_coin5, "field 'mIvFlyCoin5'", ImageView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.mAdPreView = Utils.findRequiredViewAsType(source, R.id.ad_pre_view, "field 'mAdPreView'", VideoAdPreView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskCenterFragment target = this.target;
    // A second call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled so that a repeated call hits the check above.
    this.target = null;

    // Nulls each of the eighteen fields the constructor set, so the fragment no longer references
    // the views.
    target.mSmartRefreshLayout = null;
    target.mTaskHeaderView = null;
    target.mTaskNewUserView = null;
    target.mTaskDaily = null;
    target.mTaskRecommend = null;
    target.mTaskContainer = null;
    target.mMaskView = null;
    target.mGroupCoinIncrease = null;
    target.mLottieCoin = null;
    target.mTvAddCoin = null;
    target.mTvAddCoinTips = null;
    target.mIvFlyCoin1 = null;
    target.mIvFlyCoin2 = null;
    target.mIvFlyCoin3 = null;
    target.mIvFlyCoin4 = null;
    target.mIvFlyCoin5 = null;
    target.mScrollView = null;
    target.mAdPreView = null;
  }
}
