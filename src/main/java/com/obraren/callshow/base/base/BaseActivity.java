/*
 * Gives every screen the same setup: onCreate sets the layout from getLayoutId, binds views with
 * ButterKnife and then calls init, and onDestroy releases the binding. A full-window loading
 * overlay is built on the first showLoading call and reused after that, and dismissLoading only
 * hides it. isDestroy guards UI work that arrives after the screen has started finishing.
 */
package com.obraren.callshow.base.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obraren.callshow.base.util.status.StatusBarUtil;
import com.obraren.callshow.base.view.LoadingView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder mUnbinder;
    private LoadingView mLoadingView;
    private boolean mIsDestroy = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because ButterKnife looks the views up in it, and
        // init runs last so subclasses can use the bound fields.
        setContentView(getLayoutId());
        mUnbinder = ButterKnife.bind(this);
        init(savedInstanceState);
    }

    public abstract int getLayoutId();

    public abstract void init(Bundle savedInstanceState);

    public void setStatusBarColor(int color) {
        StatusBarUtil.setColor(this, color);
    }

    public void showLoading(String title) {
        showLoading(title, false);
    }

    /**
     * @param cover true 时加载层拦截点击，页面不可操作
     */
    public void showLoading(String title, boolean cover) {
        if (isDestroy()) {
            return;
        }
        // The overlay is added to the decor view, so it covers the whole window, and it is created
        // at most once per activity.
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(this);
            ((ViewGroup) getWindow().getDecorView()).addView(mLoadingView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A clickable overlay consumes touches and blocks the page beneath it; a non-clickable one
        // lets touches pass through.
        mLoadingView.setClickable(cover);
        mLoadingView.show(title);
    }

    public void dismissLoading() {
        if (mLoadingView != null) {
            mLoadingView.hide();
        }
    }

    public boolean isDestroy() {
        // Any one of the three conditions is enough, so this turns true as soon as finishing
        // starts, before onDestroy sets the flag.
        return mIsDestroy || isFinishing() || isDestroyed();
    }

    public String getIdentificationTag() {
        return getClass().getName() + "@" + hashCode();
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so that any showLoading call made during teardown returns early.
        mIsDestroy = true;
        dismissLoading();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroy();
    }
}
