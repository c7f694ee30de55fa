// Stand-in for the ring SDK's store of permission states the user reported by hand.
package com.imusic.ringshow.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

public class PermissionOperatingUtil {

    private static final String PREFS_NAME = "permission_state";

    public static void setPermissionState(int type, boolean opened) {
        prefs().edit().putBoolean("type_" + type, opened).apply();
    }

    public static boolean getPermissionState(int type) {
        return prefs().getBoolean("type_" + type, false);
    }

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
