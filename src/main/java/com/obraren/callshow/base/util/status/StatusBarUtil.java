/*
 * Sets the status bar colour, or makes the bar transparent with content drawn beneath it, and in
 * both cases chooses dark or light status-bar icons through the decor view's system UI flags.
 */
package com.obraren.callshow.base.util.status;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor has no effect unless the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Dark icons are used only for exactly Color.WHITE; any other colour, even near-white,
        // gets light icons.
        setLightMode(window, color == Color.WHITE);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     *
     * @param darkText true 时状态栏文字为深色
     */
    public static void setTranslate(Activity activity, boolean darkText) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // This replaces all existing system UI flags, so setLightMode has to run after it or its
        // light-bar bit would be wiped.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setLightMode(window, darkText);
    }

    private static void setLightMode(Window window, boolean darkText) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; the fullscreen and stable layout bits set earlier
        // are kept.
        flags = darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
