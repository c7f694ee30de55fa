/*
 * Supplies the pull-to-refresh header for the SmartRefresh layout: a full-width frame 60dp tall
 * with a 28dp ProgressBar centered in it.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obraren.callshow.base.util.DisplayUtil;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * 下拉刷新头：居中的加载圈
 */
public class CallShowRefreshHeader extends FrameLayout implements RefreshHeader {

    public CallShowRefreshHeader(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(context, 60)));
        int size = DisplayUtil.dp2px(context, 28);
        // Centered gravity keeps the spinner in the middle of whatever height the layout gives the
        // header while it is pulled.
        addView(new ProgressBar(context), new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }
}
