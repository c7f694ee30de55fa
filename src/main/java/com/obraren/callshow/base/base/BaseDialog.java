/*
 * Base for DialogFragment dialogs: onCreateView removes the title bar, inflates getLayoutId(),
 * lets init find views and register clicks through setOnClickListener, and then applies any stored
 * background colour. onStart and onStop keep a count shared by all instances and copy it into
 * ConfigManager. show(String) goes through the activity passed to the constructor, so a dialog
 * built with the no-argument constructor is never shown that way.
 */
package com.obraren.callshow.base.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.base.manager.ConfigManager;

/**
 * 弹窗基类：布局来自 getLayoutId()，init(View) 中查找控件，setOnClickListener(id) 的点击转到 onClick(id)
 */
public abstract class BaseDialog extends DialogFragment {

    public interface OnActionListener {
        void onPositive();

        /**
         * onNegative does nothing by default, so a listener only has to implement onPositive.
         */
        default void onNegative() {
        }
    }

    /** Dialogs of this kind showing now; ConfigManager's dialog flag is set while there is one. */
    private static int sShowing;

    protected FragmentActivity mActivity;
    protected OnActionListener mOnActionListener;
    private View mRootView;
    private Integer mBackgroundColor;

    public BaseDialog() {
    }

    public BaseDialog(FragmentActivity activity) {
        mActivity = activity;
    }

    public abstract int getLayoutId();

    public abstract void init(View view);

    public abstract void onClick(int id);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature has to be requested before the dialog's content is set.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mRootView = inflater.inflate(getLayoutId(), container, false);
        init(mRootView);
        applyBackground();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The counter is shared by all subclasses: with two dialogs open it is 2, closing one
        // leaves 1 and the flag stays true, and the flag turns false only at 0.
        ConfigManager.setIsDialogShowing(++sShowing > 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        ConfigManager.setIsDialogShowing(--sShowing > 0);
    }

    public void setOnClickListener(int id) {
        // This only works after onCreateView has set mRootView, so call it from init or later.
        View view = mRootView == null ? null : mRootView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(v -> onClick(v.getId()));
        }
    }

    public void setBackgroundColor(int color) {
        // The colour is stored, so one set before the view exists is applied in onCreateView; once
        // the dialog window exists it is applied at once.
        mBackgroundColor = color;
        applyBackground();
    }

    private void applyBackground() {
        if (mBackgroundColor != null && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
        }
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public String getCustomTag() {
        return getClass().getSimpleName();
    }

    public void show(String tag) {
        // With no activity, or one that is finishing or destroyed, nothing is shown and no error
        // is raised.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        show(mActivity.getSupportFragmentManager(), tag);
    }
}
