/*
 * Wires MineFragment to its inflated layout. The constructor looks up each required view in the
 * given root and stores twelve of them in the fragment's fields. It also attaches debounced click
 * listeners that forward to the fragment's handler methods. Each clicked view is also kept in a
 * private field here, so that unbind can later detach its listener. The constructor runs once on
 * the UI thread, and unbind then clears the fragment's fields and all eight listeners; a second
 * unbind call throws.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.android.material.appbar.AppBarLayout;
import com.obraren.callshow.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how unbind detects a repeated call.
   */
  private MineFragment target;

  /**
   * Kept only so unbind can remove the click listener from tv_mine_gold; the other View fields
   * below do the same for their own ids.
   */
  private View tvMineGoldView;

  private View rlyFixGuideView;

  private View tvMineGoldTextView;

  private View btnExchangeView;

  private View btnPricyView;

  private View btnServiceView;

  private View fixGuideCloseView;

  private View btnSettingView;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found under source, and the description string
    // names the field and methods that needed it, so the error points at them.
    view = Utils.findRequiredView(source, R.id.tv_mine_gold, "field 'tvGold' and method 'onMineGoldClick'");
    // castView checks that the found view is a TextView and fails with the same descriptive
    // message otherwise.
    target.tvGold = Utils.castView(view, R.id.tv_mine_gold, "field 'tvGold'", TextView.class);
    tvMineGoldView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables them, so a
    // quick double tap reaches onMineGoldClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMineGoldClick(p0);
      }
    });
    target.llCashLayout = Utils.findRequiredViewAsType(source, R.id.ll_mine_cash, "field 'llCashLayout'", LinearLayout.class);
    target.rvCash = Utils.findRequiredViewAsType(source, R.id.rv_mine_cash, "field 'rvCash'", RecyclerView.class);
    target.cbBanner = Utils.findRequiredViewAsType(source, R.id.cb_mine_banner, "field 'cbBanner'", ConvenientBanner.class);
    target.mRcyService = Utils.findRequiredViewAsType(source, R.id.rcy_service, "field 'mRcyService'", RecyclerView.class);
    target.mRcyWelfare = Utils.findRequiredViewAsType(source, R.id.rcy_welfare, "field 'mRcyWelfare'", RecyclerView.class);
    target.mRlyWelfare = Utils.findRequiredViewAsType(source, R.id.rly_welfare, "field 'mRlyWelfare'", RelativeLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'mNestedScrollView'", NestedScrollView.class);
    // rly_fix_guide is both a fragment field and a click target bound to two handlers.
    view = Utils.findRequiredView(source, R.id.rly_fix_guide, "field 'mFixGuide', method 'onFixToolsClick', and method 'onFixGuideClick'");
    target.mFixGuide = view;
    rlyFixGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // One click runs onFixToolsClick first and then onFixGuideClick, in that order;
        // fix_guide_close below triggers only onFixGuideClick.
        target.onFixToolsClick(p0);
        target.onFixGuideClick(p0);
      }
    });
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.fly_ad_container, "field 'mAdContainer'", ViewGroup.class);
    // This view has no field of its own but shares onMineGoldClick with tv_mine_gold, so tapping
    // either one runs the same handler.
    view = Utils.findRequiredView(source, R.id.tv_mine_gold_text, "method 'onMineGoldClick'");
    tvMineGoldTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMineGoldClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_exchange, "method 'onMineExchangeClick'");
    btnExchangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMineExchangeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pricy, "method 'onPricyClick'");
    btnPricyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPricyClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_service, "method 'onServiceClick'");
    btnServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServiceClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fix_guide_close, "method 'onFixGuideClick'");
    fixGuideCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFixGuideClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting, "method 'onSettingClick'");
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // On a second unbind, target is already null, so the call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this object holds no reference to the fragment once the call
    // returns.
    this.target = null;

    target.tvGold = null;
    target.llCashLayout = null;
    target.rvCash = null;
    target.cbBanner = null;
    target.mRcyService = null;
    target.mRcyWelfare = null;
    target.mRlyWelfare = null;
    target.mAppBarLayout = null;
    target.mToolBar = null;
    target.mNestedScrollView = null;
    target.mFixGuide = null;
    target.mAdContainer = null;

    // Listeners are removed as well as references, because each anonymous listener captures the
    // final target and would keep the fragment reachable from the view.
    tvMineGoldView.setOnClickListener(null);
    tvMineGoldView = null;
    rlyFixGuideView.setOnClickListener(null);
    rlyFixGuideView = null;
    tvMineGoldTextView.setOnClickListener(null);
    tvMineGoldTextView = null;
    btnExchangeView.setOnClickListener(null);
    btnExchangeView = null;
    btnPricyView.setOnClickListener(null);
    btnPricyView = null;
    btnServiceView.setOnClickListener(null);
    btnServiceView = null;
    fixGuideCloseView.setOnClickListener(null);
    fixGuideCloseView = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
  }
}
