/*
 * Shows a non-cancelable dialog with the cash just earned, the current balance and the amount
 * still needed before withdrawal. It reports its display and its button click through
 * SensorDataUtil. The static show method fills every field through setters before showing, since
 * init reads those fields to build the text. The one button dismisses the dialog and then calls
 * the listener's onPositive.
 */
package com.obraren.callshow.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.util.SensorDataUtil;

public class CashRedEnvelopeDialog extends BaseDialog {

    /**
     * pageName and dialogName are passed unchanged to every tracking call and label this dialog in
     * those reports.
     */
    private String pageName;
    private int dialogName;

    private String getMoney;
    private String remainMoney;
    private String needMoney;

    public CashRedEnvelopeDialog() {
    }

    public CashRedEnvelopeDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity, String pageName, int dialogName, String getMoney, String remainMoney, String needMoney,
                            OnActionListener onActionListener) {
        // Returns without showing anything when there is no activity or it is finishing or
        // destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        CashRedEnvelopeDialog dialog = new CashRedEnvelopeDialog(activity);
        // Back press and outside taps cannot close it, so the button is the only way out.
        dialog.setCancelable(false);
        dialog.setPageName(pageName);
        dialog.setDialogName(dialogName);
        dialog.setGetMoney(getMoney);
        dialog.setRemainMoney(remainMoney);
        dialog.setNeedMoney(needMoney);
        dialog.setOnActionListener(onActionListener);
        dialog.show(dialog.getCustomTag());
        // Set to false right after show is called, whatever the user later does with the dialog.
        SpUtil.setShowGetNewUserReward(false);
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.btn_positive) {
            //上报神策
            SensorDataUtil.trackCSAppDialogClick(pageName, dialogName, "继续赚钱");
            dismiss();
            // The listener is optional; with none set, a tap only dismisses and tracks.
            if (mOnActionListener != null) {
                mOnActionListener.onPositive();
            }
            SensorDataUtil.trackCSAppDialogClick(pageName, dialogName, "继续赚钱");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_cash_redenvelope;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        TextView tvMoney = view.findViewById(R.id.tv_money);
        TextView tvRemainMoney = view.findViewById(R.id.tv_remain_money);
        TextView tvWithdrawNeed = view.findViewById(R.id.tv_withdraw_need);

        // Amounts are shown as given, with no formatting. A remainMoney of "1.5" reads 余额：1.5元,
        // and a null remainMoney or needMoney would appear as the text "null".
        tvMoney.setText(getMoney);
        tvRemainMoney.setText("余额：" + remainMoney + "元");
        tvWithdrawNeed.setText("再赚" + needMoney + "元即可提现");
        // Registers the button so that its clicks arrive in onClick with this id.
        setOnClickListener(R.id.btn_positive);

        //上报神策
        SensorDataUtil.trackDialog(pageName, dialogName);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setDialogName(int dialogName) {
        this.dialogName = dialogName;
    }

    public void setGetMoney(String getMoney) {
        this.getMoney = getMoney;
    }

    public void setRemainMoney(String remainMoney) {
        this.remainMoney = remainMoney;
    }

    public void setNeedMoney(String needMoney) {
        this.needMoney = needMoney;
    }
}
