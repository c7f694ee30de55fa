/*
 * Title bar with a back icon and a title text, built on BaseConstraintLayout. getLayoutId names
 * the layout and init looks up its two children. Screens then set the title, text color, back icon
 * and back click handler through the setters, which use the looked-up views directly.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseConstraintLayout;

/**
 * 通用标题栏：返回按钮和标题
 */
public class CommonActionBar extends BaseConstraintLayout {

    private ImageView mIvBack;
    private TextView mTvTitle;

    public CommonActionBar(Context context) {
        super(context);
    }

    public CommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_common_action_bar;
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        // Both ids must exist in view_common_action_bar, or the setters below fail on a null view.
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_action_bar_title);
    }

    @Override
    public void onClick(int id) {
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTextColor(int color) {
        mTvTitle.setTextColor(color);
    }

    public void setBackButtonImg(int resId) {
        mIvBack.setImageResource(resId);
    }

    public void setBackButtonOnClickListener(View.OnClickListener listener) {
        mIvBack.setOnClickListener(listener);
    }
}
