/*
 * Decides which of the call-show permissions are still missing and builds the settings intents for
 * the special ones. The runtime list is checked with ContextCompat and the special types with the
 * Settings APIs. AutoPermissionActivity walks both lists, and isAllAllowed sums them up,
 * optionally also trusting the state PermissionOperatingUtil keeps for each special type.
 */
package com.test.rommatch.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.imusic.ringshow.utils.PermissionOperatingUtil;
import com.test.rommatch.activity.AutoPermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    public static final int TYPE_OVERLAY = 1;
    public static final int TYPE_WRITE_SETTINGS = 31;

    /** Runtime permissions a call show needs: the ringing call and its number, the caller's contact, answering and hanging up. */
    public static final String[] RUNTIME_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS};

    /** Special permissions, each turned on in its own settings page, in the order they are asked. */
    public static final int[] SPECIAL_TYPES = {TYPE_OVERLAY, TYPE_WRITE_SETTINGS};

    public static List<String> getDeniedRuntimePermissions(Context context) {
        // Keeps the order of RUNTIME_PERMISSIONS, so the request lists them the same way; an empty
        // list means all are granted.
        List<String> denied = new ArrayList<>();
        for (String permission : RUNTIME_PERMISSIONS) {
            // ANSWER_PHONE_CALLS exists from Android 8.0 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Manifest.permission.ANSWER_PHONE_CALLS.equals(permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static boolean isSpecialAllowed(Context context, int type) {
        // Both Settings checks exist from Android 6.0 on; before it, these permissions count as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Any type other than TYPE_OVERLAY is checked as TYPE_WRITE_SETTINGS.
        return type == TYPE_OVERLAY ? Settings.canDrawOverlays(context) : Settings.System.canWrite(context);
    }

    public static Intent getSettingsIntent(Context context, int type) {
        String action = type == TYPE_OVERLAY ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION : Settings.ACTION_MANAGE_WRITE_SETTINGS;
        // The package: URI opens the page for this app rather than the list of all apps.
        return new Intent(action, Uri.parse("package:" + context.getPackageName()));
    }

    /**
     * Every permission of the list is granted as the system reports it.
     */
    public static boolean isAllPermissionAllowNoLimit() {
        return isAllAllowed(false);
    }

    /**
     * Like {@link #isAllPermissionAllowNoLimit()}, but a special permission also counts when the user
     * said it is on (some ROMs misreport them; the answer is kept by PermissionOperatingUtil).
     */
    public static boolean isAllPermissionAllow() {
        return isAllAllowed(true);
    }

    private static boolean isAllAllowed(boolean trustUser) {
        Context context = Utils.getApp();
        // Runtime permissions are always checked as the system reports them; trustUser only
        // affects the special types.
        if (!getDeniedRuntimePermissions(context).isEmpty()) {
            return false;
        }
        for (int type : SPECIAL_TYPES) {
            // A special type passes when the system grants it or, with trustUser, when
            // PermissionOperatingUtil's state for it is true.
            if (!isSpecialAllowed(context, type) && !(trustUser && PermissionOperatingUtil.getPermissionState(type))) {
                return false;
            }
        }
        return true;
    }

    public static void startAutoRequestAllPermission(Activity activity) {
        // A negative request code starts the screen without a result.
        AutoPermissionHelper.getInstance().startAutoRequest(activity, -1, false, true);
    }
}
