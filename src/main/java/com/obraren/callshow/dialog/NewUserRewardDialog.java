/*
 * Offers the new-user red envelope, to be claimed by watching a video or given up. show makes the
 * dialog non-cancelable, stores the page name and listener, and displays it. A click always
 * dismisses. It then records and forwards a claim to onPositive, or forwards anything else to
 * onNegative.
 */
package com.obraren.callshow.dialog;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.util.SensorDataUtil;

/**
 * 新人红包弹窗：领取（看视频）或放弃
 */
public class NewUserRewardDialog extends BaseDialog {

    private String mPageName;

    public NewUserRewardDialog() {
    }

    public NewUserRewardDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity, String pageName, OnActionListener onActionListener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        NewUserRewardDialog dialog = new NewUserRewardDialog(activity);
        // Not cancelable, so the user must claim or give up explicitly.
        dialog.setCancelable(false);
        dialog.mPageName = pageName;
        dialog.setOnActionListener(onActionListener);
        dialog.show(dialog.getCustomTag());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_new_user_reward;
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
        // Returning here also skips the claim tracking, so a claim is only recorded when a
        // listener exists.
        if (mOnActionListener == null) {
            return;
        }
        if (id == R.id.btn_positive) {
            // Only the claim is tracked, with an empty last argument; giving up is not recorded
            // here.
            SensorDataUtil.trackClicked(mPageName, "新人红包立即领取", "");
            mOnActionListener.onPositive();
        } else {
            mOnActionListener.onNegative();
        }
    }
}
