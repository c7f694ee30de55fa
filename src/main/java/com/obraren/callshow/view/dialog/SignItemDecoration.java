/*
 * Gives every cell of the sign-in list 2 dp on its left and right and none above or below, so
 * neighbouring cells sit 4 dp apart and the outer ones 2 dp from the edges.
 */
package com.obraren.callshow.view.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.base.util.DisplayUtil;

/**
 * 签到格子之间的间距
 */
public class SignItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int space = DisplayUtil.dp2px(parent.getContext(), 2);
        outRect.set(space, 0, space, 0);
    }
}
