/*
 * Fills the fragment's refresh layout, empty view and ring RecyclerView fields in the constructor
 * and nulls them in unbind, which may run only once per binding.
 */
package com.obraren.callshow.ring.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.view.EmptyView;

/**
 * Binds the three views RingChildListFragment uses. Lookup throws, naming the field, if an id is
 * missing or has the wrong type.
 */
public class RingChildListFragment_ViewBinding implements Unbinder {
  private RingChildListFragment target;

  @UiThread
  public RingChildListFragment_ViewBinding(RingChildListFragment target, View source) {
    this.target = target;

    // Each lookup casts to the stated class, so a change of view type in the layout must be
    // matched here.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_ring_list, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
    target.rvRingList = Utils.findRequiredViewAsType(source, R.id.rv_ring_list, "field 'rvRingList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is nulled, so the fields below can still be cleared.
    RingChildListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mEmptyView = null;
    target.rvRingList = null;
  }
}
