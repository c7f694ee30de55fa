/*
 * Shows a coin reward with a primary and a secondary button. show fills the page name, coin type,
 * amount and the paid and bonus flags before displaying. init uses them for the title, the amount
 * text and the primary label from getPositiveText, and records an exposure event. onClick
 * dismisses first. Then a primary click records the click with that same label and calls
 * onPositive, and any other click calls onNegative.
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
 * 金币奖励弹窗。paid：看完视频后的领取结果（翻倍、额外领取、回归奖励），主按钮只关闭；
 * bonus：主按钮去看视频拿更多（签到当天还能额外领取、首次设置来电秀去看短视频）。
 * 其余按奖励类型：任务和设置的奖励看视频翻倍，回归奖励看视频领取，签到和金币菜单只关闭。
 */
public class CommonCoinDialog extends BaseDialog {

    private String mPageName;
    /**
     * Picks the button label together with mPaid and mBonus, and is also the dialog id sent to
     * SensorDataUtil.
     */
    private int mCoinType;
    /**
     * A long, shown as the number followed by "金币" with no formatting, e.g. 300 becomes "300金币".
     */
    private long mCoin;
    private boolean mPaid;
    private boolean mBonus;

    public CommonCoinDialog() {
    }

    public CommonCoinDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity, String pageName, int coinType, long coin, boolean paid,
                            boolean bonus, OnActionListener onActionListener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        CommonCoinDialog dialog = new CommonCoinDialog(activity);
        // Not cancelable, so back presses and outside taps do nothing and the user must choose a
        // button.
        dialog.setCancelable(false);
        dialog.mPageName = pageName;
        dialog.mCoinType = coinType;
        dialog.mCoin = coin;
        dialog.mPaid = paid;
        dialog.mBonus = bonus;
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
        ((TextView) view.findViewById(R.id.tv_title)).setText(mPaid ? "领取成功" : "恭喜获得");
        ((TextView) view.findViewById(R.id.tv_coin)).setText(mCoin + "金币");
        ((TextView) view.findViewById(R.id.btn_positive)).setText(getPositiveText());
        setOnClickListener(R.id.btn_positive);
        setOnClickListener(R.id.btn_negative);
        // Records the exposure under the page name and coin type each time the view is built.
        SensorDataUtil.trackDialog(mPageName, mCoinType);
    }

    @Override
    public void onClick(int id) {
        // Dismisses before checking the listener, so the dialog closes even when nobody listens.
        // In that case no click is tracked.
        dismiss();
        if (mOnActionListener == null) {
            return;
        }
        if (id == R.id.btn_positive) {
            // Tracks with getPositiveText, so the recorded label always matches the label shown.
            SensorDataUtil.trackCSAppDialogClick(mPageName, mCoinType, getPositiveText());
            mOnActionListener.onPositive();
        } else {
            mOnActionListener.onNegative();
        }
    }

    private String getPositiveText() {
        // Checks are ordered and && binds tighter than ||. paid, type 11, or type 2 without bonus
        // give "开心收下". Otherwise type 1 gives "看视频领取". Otherwise bonus picks by type, and any
        // remaining case doubles. For example, type 2 with bonus gives "看视频再领金币", and type 5
        // without bonus gives "看视频金币翻倍".
        if (mPaid || mCoinType == 11 || mCoinType == 2 && !mBonus) {
            return "开心收下";
        }
        if (mCoinType == 1) {
            return "看视频领取";
        }
        if (mBonus) {
            // With bonus set, only type 2 gets the extra-claim label; every other type gets
            // "去看短视频".
            return mCoinType == 2 ? "看视频再领金币" : "去看短视频";
        }
        return "看视频金币翻倍";
    }
}
