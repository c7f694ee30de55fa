/*
 * Guides the user to grant permission to modify system settings, which ringtone setting needs. The
 * two public show overloads funnel into one private show that remembers an optional Fragment. A
 * positive click dismisses and opens the system page for this package. It starts that page from
 * the fragment with code 1001 or from the activity with code 1002, so the result reaches whichever
 * caller asked.
 */
package com.obraren.callshow.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;

/**
 * 修改系统设置（铃声）权限引导：去开启时打开系统的修改设置页面，结果回到调用方的 onActivityResult
 */
public class PermissionStrongDialog extends BaseDialog {

    /**
     * ThemeDetailsActivity.REQUEST_CODE_RING_PERMISSION
     */
    private static final int REQUEST_CODE_ACTIVITY = 1002;
    /**
     * RingChildListFragment.REQUEST_CODE_RING_PERMISSION, RecommendShowFragment.REQUEST_CODE_RING_PERMISSION
     */
    private static final int REQUEST_CODE_FRAGMENT = 1001;

    /**
     * Decides who starts Settings, and so which onActivityResult sees the result; null for the
     * activity overload.
     */
    private Fragment mFragment;

    public PermissionStrongDialog() {
    }

    public PermissionStrongDialog(FragmentActivity activity) {
        super(activity);
    }

    /**
     * @param type 权限类型，调用方都是 6（修改系统设置）
     */
    public static void show(FragmentActivity activity, int type) {
        // Activity callers get their result in the activity's onActivityResult with code 1002.
        show(activity, null, type);
    }

    public static void show(Fragment fragment, int type) {
        // getActivity() is null for a detached fragment, and the private show then returns without
        // showing anything.
        show(fragment.getActivity(), fragment, type);
    }

    private static void show(FragmentActivity activity, Fragment fragment, int type) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The type argument is passed along but never read in the shown code.
        PermissionStrongDialog dialog = new PermissionStrongDialog(activity);
        dialog.mFragment = fragment;
        dialog.show(dialog.getCustomTag());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_permission_strong;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(R.id.btn_positive);
        setOnClickListener(R.id.btn_negative);
    }

    @Override
    public void onClick(int id) {
        dismiss();
        // Negative clicks, and the case with no activity available, end after the dismiss without
        // opening Settings.
        if (id != R.id.btn_positive || mActivity == null) {
            return;
        }
        // ACTION_MANAGE_WRITE_SETTINGS with a "package:" URI opens the write-settings switch for
        // this app directly.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + mActivity.getPackageName()));
        if (mFragment != null) {
            // Starting from the fragment routes the result to that fragment's onActivityResult,
            // where the fragment callers listen for code 1001.
            mFragment.startActivityForResult(intent, REQUEST_CODE_FRAGMENT);
        } else {
            mActivity.startActivityForResult(intent, REQUEST_CODE_ACTIVITY);
        }
    }
}
