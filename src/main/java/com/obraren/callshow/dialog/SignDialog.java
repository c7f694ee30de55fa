/*
 * Shows sign-in state in one of three modes chosen by the caller. Mode 0 offers a video sign-in
 * plus a plain sign-in link. Mode 1 runs a countdown to the next sign-in from nextSignSeconds.
 * Mode 2 says today's sign-in is finished. Every button, and the end of the countdown, dismisses
 * the dialog before calling the matching OnButtonListener method. The CountDownHelper belongs to
 * this dialog and is shut down in onDestroyView.
 */
package com.obraren.callshow.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.base.util.MathUtil;
import com.obraren.callshow.bean.SignStateData;
import com.obraren.callshow.util.CountDownHelper;
import com.obraren.callshow.util.SensorDataUtil;

/**
 * 签到弹窗，type 0 可签到（看视频签到或直接签到），1 等待下次签到（倒计时），2 今日已不能签到
 */
public class SignDialog extends BaseDialog {

    /**
     * onNormalSign is reachable only in mode 0, and onCountdownFinish only in mode 1.
     */
    public interface OnButtonListener {
        void onPositive();

        void onNormalSign();

        void onCountdownFinish();

        void onNegative();
    }

    private String mPageName;
    /**
     * 0, 1 or 2 as described above; any other value shows the mode-2 title and no countdown.
     */
    private int mType;
    private SignStateData.SignStateInfo mStateInfo;
    private OnButtonListener mOnButtonListener;
    /**
     * Final and created with the dialog, so init's start and onDestroyView's onDestroy always act
     * on the same helper.
     */
    private final CountDownHelper mCountDownHelper = new CountDownHelper();

    public SignDialog() {
    }

    public SignDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity, String pageName, int type, SignStateData.SignStateInfo stateInfo,
                            OnButtonListener onButtonListener) {
        // A null stateInfo also prevents showing; init still guards against a missing state after
        // recreation.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || stateInfo == null) {
            return;
        }
        SignDialog dialog = new SignDialog(activity);
        // Not cancelable, so the user leaves through a button or, in mode 1, through the end of
        // the countdown.
        dialog.setCancelable(false);
        dialog.mPageName = pageName;
        dialog.mType = type;
        dialog.mStateInfo = stateInfo;
        dialog.mOnButtonListener = onButtonListener;
        dialog.show(dialog.getCustomTag());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_sign;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        // The fallback has signDays 0 and nextSignSeconds 0, so the text reads "已连续签到0天" rather
        // than crashing.
        if (mStateInfo == null) {
            // Recreated by the fragment manager without its arguments.
            mStateInfo = new SignStateData.SignStateInfo();
        }
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView btnPositive = view.findViewById(R.id.btn_positive);
        // The plain sign-in link exists only in mode 0; the other modes hide it and take no space
        // for it.
        view.findViewById(R.id.tv_normal_sign).setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
        tvContent.setText("已连续签到" + mStateInfo.getSignDays() + "天");
        if (mType == 0) {
            tvTitle.setText("今日可签到");
            btnPositive.setText("看视频签到领更多金币");
        } else {
            tvTitle.setText(mType == 1 ? "下次签到倒计时" : "今日签到已完成");
            btnPositive.setText("去转盘赚更多金币");
        }
        if (mType == 1) {
            // Seconds become milliseconds as a long, e.g. 3600 gives 3600000, so large waits don't
            // overflow int.
            mCountDownHelper.start(mStateInfo.getNextSignSeconds() * 1000L, new CountDownHelper.OnCountDownCallBack() {
                @Override
                public void onProcess(int day, int h, int m, int s) {
                    // Days and hours fold into minutes, so no hours field appears. For example,
                    // day 1, h 2, m 5, s 9 gives (24+2)*60+5 = 1565 minutes, shown before the
                    // seconds as "1565:09". Each part first passes through MathUtil.formatLong
                    // with 2.
                    tvContent.setText(MathUtil.formatLong((day * 24L + h) * 60 + m, 2) + ":"
                            + MathUtil.formatLong(s, 2) + "后可再次签到");
                }

                @Override
                public void onFinish() {
                    // The countdown end closes the dialog itself. It then tells the caller, which
                    // can run the next step without a tap.
                    dismiss();
                    if (mOnButtonListener != null) {
                        mOnButtonListener.onCountdownFinish();
                    }
                }
            });
        }
        setOnClickListener(R.id.btn_positive);
        setOnClickListener(R.id.tv_normal_sign);
        setOnClickListener(R.id.btn_negative);
        // Exposure is tracked with mType as the dialog id, so the three modes count separately.
        SensorDataUtil.trackDialog(mPageName, mType);
    }

    @Override
    public void onClick(int id) {
        // Dismisses even when there is no listener, so a button never leaves the dialog open.
        dismiss();
        if (mOnButtonListener == null) {
            return;
        }
        if (id == R.id.btn_positive) {
            mOnButtonListener.onPositive();
        } else if (id == R.id.tv_normal_sign) {
            mOnButtonListener.onNormalSign();
        } else {
            mOnButtonListener.onNegative();
        }
    }

    @Override
    public void onDestroyView() {
        // Called before super, while the view the countdown callbacks write to (tvContent) still
        // exists.
        mCountDownHelper.onDestroy();
        super.onDestroyView();
    }
}
