/*
 * Tries to keep the user going when not all permissions are on. show makes the dialog
 * non-cancelable and stores a retry. Continuing dismisses and reruns the retry. Closing dismisses
 * and posts MessageEvent 20 on the default EventBus, which pages use to count closes against
 * RETAIN_CLOSE_COUNT.
 */
package com.obraren.callshow.dialog;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.sceneadsdk.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 权限未全部开启的挽留弹窗：继续开启时重试，关闭时发出事件 20（页面据此累计关闭次数）
 */
public class PermissionTipsDialog extends BaseDialog {

    /**
     * 关闭次数达到此值后，设置来电秀前先展示广告
     */
    public static final int RETAIN_CLOSE_COUNT = 3;

    private Runnable mRetry;

    public PermissionTipsDialog() {
    }

    public PermissionTipsDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity, Runnable retry) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        PermissionTipsDialog dialog = new PermissionTipsDialog(activity);
        // Not cancelable, so back presses can't bypass the counted close path; every exit is a
        // button.
        dialog.setCancelable(false);
        dialog.mRetry = retry;
        dialog.show(dialog.getCustomTag());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_permission_tips;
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
        if (id == R.id.btn_positive) {
            // The retry runs only on continue and is skipped when null, e.g. after recreation by
            // the fragment manager.
            if (mRetry != null) {
                mRetry.run();
            }
        } else {
            // Posted after dismiss on every non-positive click; subscribers count these, so each
            // tap adds exactly one.
            EventBus.getDefault().post(new MessageEvent(20));
        }
    }
}
