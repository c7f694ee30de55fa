/*
 * Handles a permanently denied permission by sending the user to this app's system details page.
 * The positive button starts Settings for a result while the dialog stays open. When that result
 * comes back, the dialog closes itself and runs the stored retry, whatever the user changed. The
 * negative button only dismisses, without retrying.
 */
package com.obraren.callshow.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;

/**
 * 权限被永久拒绝时的提示：去设置打开应用详情页，返回后执行重试
 */
public class DenyPermissionHintDialog extends BaseDialog {

    /**
     * Unlike the 1001 and 1002 used in PermissionStrongDialog, this code is started from this
     * dialog fragment itself, so the result comes back to this fragment's onActivityResult.
     */
    private static final int REQUEST_CODE_SETTINGS = 1003;

    /**
     * Null after recreation by the fragment manager, in which case returning from Settings just
     * closes the dialog.
     */
    private Runnable mRetry;

    public DenyPermissionHintDialog() {
    }

    public DenyPermissionHintDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity, Runnable retry) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        DenyPermissionHintDialog dialog = new DenyPermissionHintDialog(activity);
        dialog.mRetry = retry;
        dialog.show(dialog.getCustomTag());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_deny_permission_hint;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(R.id.btn_positive);
        setOnClickListener(R.id.btn_negative);
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.btn_positive) {
            // The "package:" URI with this app's package name targets this app's own details page,
            // not the general app list.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + requireContext().getPackageName()));
            // The dialog is not dismissed here. It must still be attached to receive
            // onActivityResult, which closes it later.
            startActivityForResult(intent, REQUEST_CODE_SETTINGS);
        } else {
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTINGS) {
            // Uses the state-loss variant because the result can arrive after the host saved its
            // state, when a plain dismiss would throw. resultCode is ignored, so the retry runs
            // whether or not anything was granted.
            dismissAllowingStateLoss();
            if (mRetry != null) {
                mRetry.run();
            }
        }
    }
}
