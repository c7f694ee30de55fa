/*
 * Builds every newcomer tip in this package as a dimmed full-screen layer added on top of the
 * anchor's root view, which the first tap removes. canShow only reads the first-visit flag from
 * SpUtil; show does not change it.
 */
package com.obraren.callshow.newcomerguidance;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.util.DisplayUtil;
import com.obraren.callshow.base.util.SpUtil;

/**
 * 首次进入详情页的引导：提示点击按钮设置来电秀
 */
public class ThemeDetailsGuidelines {

    public static boolean canShow() {
        return SpUtil.isFirstThemeDetail();
    }

    public static void show(Activity activity, View anchor) {
        showTip(activity, anchor, "点击下方按钮，一键设置来电秀", null);
    }

    /**
     * 在 anchor 所在窗口盖一层半透明蒙层，中间一行提示文字，点击任意处消失后执行 onDismiss
     */
    static void showTip(Activity activity, View anchor, String tip, Runnable onDismiss) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Without an anchor the activity's decor view is covered; a root that is not a ViewGroup
        // cannot take a child, so no tip is shown.
        View root = anchor != null ? anchor.getRootView() : activity.getWindow().getDecorView();
        if (!(root instanceof ViewGroup)) {
            return;
        }
        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.parseColor("#B3000000"));
        TextView tipView = new TextView(activity);
        tipView.setText(tip);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(16);
        tipView.setBackgroundResource(R.drawable.video_item_bg_guide);
        // 12 dp turned into pixels for the screen's density.
        int padding = DisplayUtil.dp2px(activity, 12);
        tipView.setPadding(padding, padding, padding, padding);
        layer.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The listener sits on the whole clickable layer, so a tap anywhere removes it and taps
        // never reach the views beneath while it shows.
        layer.setOnClickListener(v -> {
            ((ViewGroup) root).removeView(layer);
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        ((ViewGroup) root).addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
