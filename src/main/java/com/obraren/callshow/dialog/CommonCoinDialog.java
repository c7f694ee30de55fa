package com.obraren.callshow.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.util.SensorDataUtil;

/**
 * 金币奖励弹窗：显示获得的金币，可翻倍时主按钮为看视频翻倍
 */
public class CommonCoinDialog extends BaseDialog {

    private String mPageName;
    private int mCoinType;
    private long mCoin;
    private boolean mIsDouble;
    private boolean mCanDouble;

    public CommonCoinDialog() {
    }

    public CommonCoinDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity, String pageName, int coinType, long coin, boolean isDouble,
                            boolean canDouble, OnActionListener onActionListener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        CommonCoinDialog dialog = new CommonCoinDialog(activity);
        dialog.setCancelable(false);
        dialog.mPageName = pageName;
        dialog.mCoinType = coinType;
        dialog.mCoin = coin;
        dialog.mIsDouble = isDouble;
        dialog.mCanDouble = canDouble;
        dialog.setOnActionListener(onActionListener);
        dialog.show(dialog.getCustomTag());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_common_coin;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        ((TextView) view.findViewById(R.id.tv_title)).setText(mIsDouble ? "翻倍成功，共获得" : "恭喜获得");
        ((TextView) view.findViewById(R.id.tv_coin)).setText(mCoin + "金币");
        ((TextView) view.findViewById(R.id.btn_positive)).setText(mCanDouble ? "看视频金币翻倍" : "开心收下");
        setOnClickListener(R.id.btn_positive);
        setOnClickListener(R.id.btn_negative);
        SensorDataUtil.trackDialog(mPageName, mCoinType);
    }

    @Override
    public void onClick(int id) {
        dismiss();
        if (mOnActionListener == null) {
            return;
        }
        if (id == R.id.btn_positive) {
            SensorDataUtil.trackCSAppDialogClick(mPageName, mCoinType, mCanDouble ? "看视频金币翻倍" : "开心收下");
            mOnActionListener.onPositive();
        } else {
            mOnActionListener.onNegative();
        }
    }
}
