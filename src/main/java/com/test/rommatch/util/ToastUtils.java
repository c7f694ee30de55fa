/*
 * Shows one fixed long toast on the application context; the text is the same for every rom value.
 */
package com.test.rommatch.util;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class ToastUtils {

    /**
     * Reminds the user, when a permission guide for the given ROM closes, to turn on what it showed.
     */
    public static void toastPermission(String rom) {
        Toast.makeText(Utils.getApp(), "请按提示打开以上权限，来电秀才能正常显示", Toast.LENGTH_LONG).show();
    }
}
