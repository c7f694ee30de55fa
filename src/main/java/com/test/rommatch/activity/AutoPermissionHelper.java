/*
 * Starts AutoPermissionActivity with its two flags from an activity or a fragment, and holds the
 * static stop flag that the activity's loop reads before each step. The activity clears the flag
 * when it is created; foreStopBack(true) makes a running walk answer at its next step.
 */
package com.test.rommatch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.test.rommatch.util.PermissionUtil;

public class AutoPermissionHelper {
    private static final AutoPermissionHelper INSTANCE = new AutoPermissionHelper();
    /**
     * Volatile because callers set it and AutoPermissionActivity.next() reads it, with no lock
     * between them.
     */
    static volatile boolean sForceStopBack;

    public static AutoPermissionHelper getInstance() {
        return INSTANCE;
    }

    /** The module has one style. */
    public int getStyle() {
        return 0;
    }

    /**
     * Walks the missing permissions in {@link AutoPermissionActivity}; it answers RESULT_OK with an
     * intent under requestCode.
     *
     * @param skipRuntime  only the special permissions are walked
     * @param showHwGuide  on HW devices the walk ends on HW's app-launch page with the guide over it
     */
    public void startAutoRequest(Activity activity, int requestCode, boolean skipRuntime, boolean showHwGuide) {
        activity.startActivityForResult(getIntent(activity, skipRuntime, showHwGuide), requestCode);
    }

    public void startAutoRequest(Fragment fragment, int requestCode, boolean skipRuntime, boolean showHwGuide) {
        // requireContext throws when the fragment is not attached, so this must be called while it
        // is.
        fragment.startActivityForResult(getIntent(fragment.requireContext(), skipRuntime, showHwGuide), requestCode);
    }

    private static Intent getIntent(Context context, boolean skipRuntime, boolean showHwGuide) {
        return new Intent(context, AutoPermissionActivity.class)
                .putExtra(AutoPermissionActivity.EXTRA_SKIP_RUNTIME, skipRuntime)
                .putExtra(AutoPermissionActivity.EXTRA_SHOW_HW_GUIDE, showHwGuide);
    }

    /**
     * Callers call this when they are in front again: a walk still running then stops at its next
     * step and answers at once.
     */
    public static void foreStopBack(boolean stop) {
        sForceStopBack = stop;
    }

    /** The permission's name as the dialogs show it. */
    public static String getPermissionTips(int type) {
        // Only the two special types have names; any other type gives an empty string.
        switch (type) {
            case PermissionUtil.TYPE_OVERLAY:
                return "悬浮窗";
            case PermissionUtil.TYPE_WRITE_SETTINGS:
                return "修改系统设置";
            default:
                return "";
        }
    }
}
