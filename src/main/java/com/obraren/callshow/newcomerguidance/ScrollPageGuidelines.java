/*
 * Shows the swipe-up tip, then clears the stored scroll-guide flag, even if a finishing activity
 * meant no tip appeared.
 */
package com.obraren.callshow.newcomerguidance;

import android.app.Activity;
import android.view.View;

import com.obraren.callshow.base.util.SpUtil;

/**
 * 上滑切换下一个视频的引导，只显示一次
 */
public class ScrollPageGuidelines {

    public static void show(Activity activity, View anchor) {
        ThemeDetailsGuidelines.showTip(activity, anchor, "上滑查看更多来电秀", null);
        SpUtil.setNeedShowVideoScrollPageGuide(false);
    }
}
