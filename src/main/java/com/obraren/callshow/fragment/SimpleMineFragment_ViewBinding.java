/*
 * Binds SimpleMineFragment to its layout. The constructor assigns three required views to the
 * fragment's fields. It routes taps on four rows to the single onClick method through debounced
 * listeners, keeping each row view so unbind can detach it. unbind clears the fields and listeners
 * once and throws if it is called again.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obraren.callshow.R;

public class SimpleMineFragment_ViewBinding implements Unbinder {
  private SimpleMineFragment target;

  /**
   * The row views are kept here rather than in the fragment, which has no fields for them; unbind
   * needs them to remove the listeners.
   */
  private View privacyPolicyView;

  private View serviceListView;

  private View feedbackView;

  private View aboutUsView;

  @UiThread
  public SimpleMineFragment_ViewBinding(final SimpleMineFragment target, View source) {
    this.target = target;

    View view;
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.item_mine_user_name, "field 'mNameTv'", TextView.class);
    target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.item_app_version, "field 'mVersionTv'", TextView.class);
    target.mAvatarIv = Utils.findRequiredViewAsType(source, R.id.item_mine_avatar, "field 'mAvatarIv'", ImageView.class);
    // All four rows forward to the same onClick, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.item_privacy_policy, "method 'onClick'");
    privacyPolicyView = view;
    // Debouncing ignores further taps until the main thread re-enables clicks, so a double tap
    // opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_service_list, "method 'onClick'");
    serviceListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_feedback, "method 'onClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_about_us, "method 'onClick'");
    aboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleMineFragment target = this.target;
    // A null target means unbind has already run, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameTv = null;
    target.mVersionTv = null;
    target.mAvatarIv = null;

    // Each listener captures target, so it is removed before the view reference is dropped.
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    serviceListView.setOnClickListener(null);
    serviceListView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    aboutUsView.setOnClickListener(null);
    aboutUsView = null;
  }
}
