/*
 * Shows the contact-specific tip through the shared overlay, with no dismiss action and no stored
 * flag.
 */
package com.obraren.callshow.newcomerguidance;

import android.app.Activity;
import android.view.View;

/**
 * 设置来电秀弹窗中“指定联系人”的引导
 */
public class SelectContactGuidelines {

    public static void show(Activity activity, View anchor) {
        ThemeDetailsGuidelines.showTip(activity, anchor, "还可以为指定联系人设置专属来电秀", null);
    }
}
