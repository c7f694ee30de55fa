/*
 * Fragment base that loads lazily: onCreateView inflates the layout and binds it, and the fragment
 * counts as visible once it has a view and its user-visible hint is true, whichever of
 * onViewCreated or setUserVisibleHint completes that pair. The first time, onFirstUserVisible gets
 * the saved state; every time, delayLoadData runs. A loading overlay is added to the root view on
 * demand and is dropped together with the view.
 */
package com.obraren.callshow.base.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obraren.callshow.base.view.LoadingView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 懒加载：第一次对用户可见时调用 onFirstUserVisible，之后每次变为可见都调用 delayLoadData
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder mUnbinder;
    private LoadingView mLoadingView;
    private Bundle mSavedInstanceState;
    private boolean mIsViewCreated = false;
    /**
     * This is never reset, so onFirstUserVisible runs once per fragment instance even when the
     * view is recreated.
     */
    private boolean mIsFirstVisible = true;
    private boolean mIsDestroy = false;

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        mIsViewCreated = true;
        // Handles a hint that was set to true before the view existed.
        if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint change that comes while there is no view is only recorded, and onViewCreated acts
        // on it later.
        if (isVisibleToUser && mIsViewCreated) {
            onUserVisible();
        }
    }

    private void onUserVisible() {
        // On the first visible call, onFirstUserVisible runs before delayLoadData.
        if (mIsFirstVisible) {
            mIsFirstVisible = false;
            onFirstUserVisible(mSavedInstanceState);
        }
        delayLoadData();
    }

    public abstract void onFirstUserVisible(Bundle savedInstanceState);

    public void delayLoadData() {
    }

    public void showLoading(String title) {
        View root = getView();
        // The overlay needs a ViewGroup root to hold it; a single TextView root, for example, gets
        // no overlay.
        if (!(root instanceof ViewGroup) || isDestroy()) {
            return;
        }
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(getContext());
            ((ViewGroup) root).addView(mLoadingView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mLoadingView.show(title);
    }

    public void dismissLoading() {
        if (mLoadingView != null) {
            mLoadingView.hide();
        }
    }

    public boolean isDestroy() {
        // This is also true once the host activity is gone or finishing, or once the fragment is
        // detached.
        return mIsDestroy || getActivity() == null || getActivity().isFinishing() || isDetached();
    }

    public String getIdentificationTag() {
        return getClass().getName() + "@" + hashCode();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that visibility changes while there is no view don't start loading; the
        // overlay belonged to the old view, so a new one is made on the next showLoading.
        mIsViewCreated = false;
        mLoadingView = null;
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mIsDestroy = true;
        super.onDestroy();
    }
}
