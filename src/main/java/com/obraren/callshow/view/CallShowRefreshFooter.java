/*
 * Supplies the load-more footer for the SmartRefresh layout: a full-width TextView, 50dp tall,
 * showing a fixed loading message.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraren.callshow.base.util.DisplayUtil;
import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * 上拉加载更多的底部提示
 */
public class CallShowRefreshFooter extends TextView implements RefreshFooter {

    public CallShowRefreshFooter(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(context, 50)));
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setText("正在加载…");
    }

    @Override
    public View getView() {
        // The view itself is the footer content; it shows the same text whatever state the refresh
        // layout is in.
        return this;
    }
}
