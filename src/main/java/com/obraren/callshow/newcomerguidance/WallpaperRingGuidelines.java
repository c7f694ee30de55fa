/*
 * Shows the wallpaper and ringtone tip and, if onDismiss is given, runs it after the tip is tapped
 * away.
 */
package com.obraren.callshow.newcomerguidance;

import android.app.Activity;
import android.view.View;

/**
 * 设置壁纸和铃声的引导，消失后执行 onDismiss
 */
public class WallpaperRingGuidelines {

    public static void show(Activity activity, View anchor, Runnable onDismiss) {
        ThemeDetailsGuidelines.showTip(activity, anchor, "视频还能设为动态壁纸和来电铃声", onDismiss);
    }
}
