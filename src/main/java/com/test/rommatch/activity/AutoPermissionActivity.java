/*
 * Drives a step counter through the runtime permissions, each entry of
 * PermissionUtil.SPECIAL_TYPES and, when asked on HUAWEI or HONOR devices, the system startup
 * page. next() advances the counter until a step needs the user, starts that request and returns.
 * onRequestPermissionsResult and onActivityResult then call next() again. The counter survives
 * recreation through the saved state, and AutoPermissionHelper.sForceStopBack ends the walk early.
 */
package com.test.rommatch.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.test.rommatch.util.PermissionUtil;

import java.util.List;

/**
 * Walks the missing permissions one by one: the runtime ones are requested, each special one is
 * opened in its settings page; on HW devices HW's app-launch page follows with the guide over it.
 * Ends with RESULT_OK and an intent.
 */
public class AutoPermissionActivity extends Activity {
    static final String EXTRA_SKIP_RUNTIME = "skip_runtime";
    static final String EXTRA_SHOW_HW_GUIDE = "show_hw_guide";
    private static final String KEY_STEP = "step";
    private static final int REQUEST_RUNTIME = 1;
    private static final int REQUEST_SETTINGS = 2;
    private static final ComponentName HW_STARTUP_PAGE = new ComponentName("com.huawei.systemmanager",
            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    // 0 is the runtime step, then one step per special type, then HW's app-launch page
    private int mStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears a stop request left from an earlier walk, so the loop in next() does not end at
        // once.
        AutoPermissionHelper.foreStopBack(false);
        // After recreation the pending request is still open, so next() is left to its result
        // callback instead of starting the step again.
        if (savedInstanceState != null) {
            mStep = savedInstanceState.getInt(KEY_STEP);
        } else {
            if (getIntent().getBooleanExtra(EXTRA_SKIP_RUNTIME, false)) {
                mStep = 1;
            }
            next();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STEP, mStep);
    }

    private void next() {
        // hwGuide adds one step after the special types: with two special types the steps run 0,
        // 1, 2 and 3, and the last one is the startup page.
        boolean hwGuide = getIntent().getBooleanExtra(EXTRA_SHOW_HW_GUIDE, false) && isHw();
        while (mStep <= PermissionUtil.SPECIAL_TYPES.length + (hwGuide ? 1 : 0) && !AutoPermissionHelper.sForceStopBack) {
            // The counter moves on before the step is handled, so when the request returns next()
            // resumes with the following step; after the last step, mStep exceeds the bound and
            // the walk answers.
            int step = mStep++;
            if (step == 0) {
                List<String> denied = PermissionUtil.getDeniedRuntimePermissions(this);
                if (!denied.isEmpty()) {
                    // The result is not looked at: onRequestPermissionsResult calls next() whether
                    // or not anything was granted.
                    ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), REQUEST_RUNTIME);
                    return;
                }
            } else if (step > PermissionUtil.SPECIAL_TYPES.length) {
                try {
                    startActivityForResult(new Intent().setComponent(HW_STARTUP_PAGE), REQUEST_SETTINGS);
                } catch (ActivityNotFoundException | SecurityException e) {
                    // A missing or refused startup page is skipped, and the loop then ends because
                    // this is the last step.
                    continue;
                }
                // The guide is started after the startup page so it lies over it; that page's
                // return, under REQUEST_SETTINGS, ends the walk.
                PermissionHwGuideActivity.startPermissionGuideActivity(this);
                return;
            } else {
                int type = PermissionUtil.SPECIAL_TYPES[step - 1];
                if (!PermissionUtil.isSpecialAllowed(this, type)) {
                    try {
                        startActivityForResult(PermissionUtil.getSettingsIntent(this, type), REQUEST_SETTINGS);
                    } catch (ActivityNotFoundException e) {
                        // A settings page that no app handles is skipped, and the next type is
                        // tried.
                        continue;
                    }
                    return;
                }
            }
        }
        // Reached when every step was granted, skipped or handled, or once sForceStopBack is set;
        // the answer is always RESULT_OK with an empty intent.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private static boolean isHw() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        next();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            next();
        }
    }
}
