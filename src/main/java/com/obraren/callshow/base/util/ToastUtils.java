/*
 * Shows toasts with the application context, so no activity is needed; toast(msg) is the long,
 * centred form built on the three-argument method.
 */
package com.obraren.callshow.base.util;

import android.widget.Toast;

import com.obraren.callshow.base.CallShowApplication;

public class ToastUtils {

    public static void showToast(String msg) {
        // Always short; use the three-argument form for another duration or position.
        Toast.makeText(CallShowApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     * @param gravity  Gravity 常量，如 Gravity.BOTTOM
     */
    public static void showToast(String msg, int duration, int gravity) {
        Toast toast = Toast.makeText(CallShowApplication.getContext(), msg, duration);
        // Both offsets are zero, so the toast sits exactly at the gravity position.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * 屏幕中间的长提示
     */
    public static void toast(String msg) {
        showToast(msg, Toast.LENGTH_LONG, android.view.Gravity.CENTER);
    }
}
