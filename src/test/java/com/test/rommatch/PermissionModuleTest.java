/*
 * Tests the rommatch permission module under Robolectric: the HW guide screen's tips, its switch
 * timeline and close, PermissionUtil's all-permissions checks, and the AutoPermissionActivity walk
 * that AutoPermissionHelper starts. One test overwrites Build.MANUFACTURER by reflection, so it is
 * saved per instance and put back after each test. Activities are built from the intents the code
 * under test started, read back from the shadows.
 */
package com.test.rommatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.test.rommatch.activity.AutoPermissionActivity;
import com.test.rommatch.activity.AutoPermissionHelper;
import com.test.rommatch.activity.PermissionHwGuideActivity;
import com.test.rommatch.util.PermissionUtil;
import com.test.rommatch.view.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionModuleTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is built, before any test changes it, so restoreManufacturer can put
     * it back.
     */
    private final String mManufacturer = Build.MANUFACTURER;

    @After
    public void restoreManufacturer() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", mManufacturer);
    }

    @Test
    public void hwGuideTipsAnimationAndClose() {
        // frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        // The start helper is given the application, and the intent it started is read back to
        // build the activity.
        PermissionHwGuideActivity.startPermissionGuideActivity(mApp);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        PermissionHwGuideActivity activity = Robolectric.buildActivity(PermissionHwGuideActivity.class, intent).setup().get();

        TextView tips1 = activity.findViewById(R.id.tips_tv1);
        assertEquals("第一步：关闭【来电秀】开关", tips1.getText().toString());
        // Only the name in brackets is coloured: exactly one ForegroundColorSpan, covering 来电秀.
        Spanned spanned = (Spanned) tips1.getText();
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("来电秀", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
        // Switch 1 starts on and the others off. After the timeline's moves, all four are flipped.
        boolean[] before = {true, false, false, false};
        boolean[] after = {false, true, true, true};
        int[] ids = {R.id.switch_btn_1, R.id.switch_btn_2, R.id.switch_btn_3, R.id.switch_btn_4};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(before[i], ((Switch) activity.findViewById(ids[i])).isChecked());
        }

        // the timeline runs step by step (set 0-600 ms, then three moves, each 200 ms after the last)
        // it resets at 4.9 s and runs again from 6.9 s
        for (int t = 0; t < 11400; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (t == 3900 || t == 6000 || t == 11300) {
                for (int i = 0; i < ids.length; i++) {
                    assertEquals((t == 6000 ? before : after)[i], ((Switch) activity.findViewById(ids[i])).isChecked());
                }
            }
        }

        // Closing finishes the guide and shows a toast asking the user to turn the permissions on.
        activity.findViewById(R.id.tv_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("请按提示打开以上权限，来电秀才能正常显示", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allAllowedOnlyWhenEveryPermissionIsGranted() {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        // The check runs before each grant. Even with every runtime permission and overlay
        // allowed, it stays false until write-settings is allowed.
        for (String permission : PermissionUtil.RUNTIME_PERMISSIONS) {
            assertFalse(PermissionUtil.isAllPermissionAllowNoLimit());
            shadowOf(mApp).grantPermissions(permission);
        }
        assertFalse(PermissionUtil.isAllPermissionAllowNoLimit());
        ShadowSettings.setCanDrawOverlays(true);
        assertFalse(PermissionUtil.isAllPermissionAllowNoLimit());
        assertFalse(PermissionUtil.isAllPermissionAllow());
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionUtil.isAllPermissionAllowNoLimit());
        assertTrue(PermissionUtil.isAllPermissionAllow());
    }

    /**
     * Write-settings is read through app ops for this uid and package, so its mode is set on the
     * shadow AppOpsManager.
     */
    private void setWriteSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), mApp.getPackageName(), mode);
    }

    @Test
    public void autoRequestWalksPermissionsWithHwGuideAndAnswersOk() {
        // The manufacturer is set so the helper takes the HW path, which adds the guide.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        // Request code 7 comes back on the intent started for a result.
        AutoPermissionHelper.getInstance().startAutoRequest(caller, 7, false, true);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);

        AutoPermissionActivity screen = Robolectric.buildActivity(AutoPermissionActivity.class, request.intent).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.PermissionsRequest runtime = shadow.getLastRequestedPermission();
        assertEquals(PermissionUtil.RUNTIME_PERMISSIONS.length, runtime.requestedPermissions.length);
        shadow.getNextStartedActivityForResult(); // the runtime request's own page
        shadowOf(mApp).grantPermissions(runtime.requestedPermissions);
        // The permissions are granted on the application, while the grant results passed in are
        // empty.
        screen.onRequestPermissionsResult(runtime.requestCode, runtime.requestedPermissions, new int[0]);

        // The overlay page and then the write-settings page are started, each only after the
        // previous result returns. A null peek shows nothing else was started alongside.
        String[] pages = {Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS};
        for (String page : pages) {
            // these switches are not the guide's: no guide over them
            ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
            assertEquals(page, settings.intent.getAction());
            assertNull(shadow.peekNextStartedActivityForResult());
            shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        }
        // then HW's app-launch page with the guide over it (the last started comes first)
        ShadowActivity.IntentForResult guide = shadow.getNextStartedActivityForResult();
        assertEquals(PermissionHwGuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        ShadowActivity.IntentForResult launch = shadow.getNextStartedActivityForResult();
        assertEquals("com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", launch.intent.getComponent().getClassName());
        // The screen stays open until the last page returns. It then finishes with RESULT_OK and a
        // result intent, even though every page was cancelled.
        assertFalse(screen.isFinishing());
        shadow.receiveResult(launch.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertNotNull(shadow.getResultIntent());
    }
}
