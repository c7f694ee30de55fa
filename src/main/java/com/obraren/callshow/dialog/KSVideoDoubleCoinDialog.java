/*
 * Shows gift coins obtained from a video and offers to double them by watching another. show sets
 * the page name, a dialog id and the amount and makes the dialog non-cancelable. init fills the
 * amount and records an exposure. onClick dismisses, records the click as doubling or declining,
 * and then forwards to the listener.
 */
package com.obraren.callshow.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.util.SensorDataUtil;

/**
 * 看视频领取的礼包金币，可再看视频翻倍
 */
public class KSVideoDoubleCoinDialog extends BaseDialog {

    private String mPageName;
    /**
     * An int used only as the dialog id in the tracking calls, not as display text.
     */
    private int mDialogName;
    private long mCoin;

    public KSVideoDoubleCoinDialog() {
    }

    public KSVideoDoubleCoinDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity, String pageName, int dialogName, long coin,
                            OnActionListener onActionListener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        KSVideoDoubleCoinDialog dialog = new KSVideoDoubleCoinDialog(activity);
        // Not cancelable, so the only way out is one of the two buttons, and each one is tracked.
        dialog.setCancelable(false);
        dialog.mPageName = pageName;
        dialog.mDialogName = dialogName;
        dialog.mCoin = coin;
        dialog.setOnActionListener(onActionListener);
        dialog.show(dialog.getCustomTag());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_ks_video_double_coin;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        ((TextView) view.findViewById(R.id.tv_coin)).setText(mCoin + "金币");
        setOnClickListener(R.id.btn_positive);
        setOnClickListener(R.id.btn_negative);
        // Exposure is recorded once per view creation, keyed by page name and mDialogName.
        SensorDataUtil.trackDialog(mPageName, mDialogName);
    }

    @Override
    public void onClick(int id) {
        dismiss();
        // Only btn_positive counts as positive; btn_negative and any other id go the declining
        // way.
        boolean positive = id == R.id.btn_positive;
        // Tracking happens before the listener check, so every click is recorded even with no
        // listener. CommonCoinDialog, by contrast, skips tracking then.
        SensorDataUtil.trackCSAppDialogClick(mPageName, mDialogName, positive ? "看视频金币翻倍" : "放弃翻倍");
        if (mOnActionListener == null) {
            return;
        }
        if (positive) {
            mOnActionListener.onPositive();
        } else {
            mOnActionListener.onNegative();
        }
    }
}
