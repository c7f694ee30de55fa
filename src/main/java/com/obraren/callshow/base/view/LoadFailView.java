/*
 * Failure notice that inflates view_load_fail into itself and starts hidden; show and hide only
 * switch its visibility.
 */
package com.obraren.callshow.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obraren.callshow.base.R;

/**
 * 加载失败提示
 */
public class LoadFailView extends FrameLayout {

    public LoadFailView(Context context) {
        this(context, null);
    }

    public LoadFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_load_fail, this, true);
        // GONE rather than INVISIBLE, so while hidden the view takes no layout space.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
