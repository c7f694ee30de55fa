/*
 * Placeholder for an empty list that inflates a tip layout into itself and lets callers replace
 * the tip text.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obraren.callshow.R;

/**
 * 列表无数据时的提示
 */
public class EmptyView extends LinearLayout {

    private TextView mTipsTv;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's children directly under this LinearLayout, so the
        // tip view can be found on the next line.
        LayoutInflater.from(context).inflate(R.layout.ringsdk_layout_empty_ring, this, true);
        mTipsTv = findViewById(R.id.tv_empty_tips);
    }

    public void setEmptyTips(String tips) {
        mTipsTv.setText(tips);
    }
}
