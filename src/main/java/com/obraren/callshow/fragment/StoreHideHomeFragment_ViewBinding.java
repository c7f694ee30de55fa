/*
 * Fills the tab strip and pager fields of a StoreHideHomeFragment from its inflated view, and
 * nulls them again in unbind so the fragment no longer holds those views.
 */
package com.obraren.callshow.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.obraren.callshow.R;

public class StoreHideHomeFragment_ViewBinding implements Unbinder {
  private StoreHideHomeFragment target;

  @UiThread
  public StoreHideHomeFragment_ViewBinding(StoreHideHomeFragment target, View source) {
    this.target = target;

    // Throws, naming the field, when source has no view with this id or it is not of the stated
    // class; the pager lookup behaves the same.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreHideHomeFragment target = this.target;
    // A second unbind throws here, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
