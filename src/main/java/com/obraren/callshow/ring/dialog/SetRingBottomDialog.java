/*
 * Shows a two-button dialog placed by the constructor's gravity plus a vertical offset from the
 * subclass, applied only by showDialog() and not by plain show(). The click lambdas read the
 * callback fields when clicked, so callbacks can be set any time before a tap.
 */
package com.obraren.callshow.ring.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obraren.callshow.R;

/**
 * 设置铃声的选择弹窗：默认来电铃声（confirm）或特定联系人（cancel）。
 * A plain Dialog: callers subclass it anonymously for getDistanceY(), which a fragment could not be.
 */
public abstract class SetRingBottomDialog extends Dialog {

    private final int mGravity;
    private boolean mAutoDismiss = true;
    private View.OnClickListener mConfirmClickCallback;
    private View.OnClickListener mCancelClickCallback;

    public SetRingBottomDialog(Context context, int gravity) {
        super(context);
        mGravity = gravity;
        // Must come before setContentView, since requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_ring_bottom);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> onButtonClick(v, mConfirmClickCallback));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> onButtonClick(v, mCancelClickCallback));
    }

    /**
     * 弹窗相对 gravity 位置的纵向偏移（px）
     */
    public abstract int getDistanceY();

    public void setAutoDissmiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public void confirmClickCallback(View.OnClickListener callback) {
        mConfirmClickCallback = callback;
    }

    public void cancelClickCallback(View.OnClickListener callback) {
        mCancelClickCallback = callback;
    }

    public void showDialog() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = mGravity;
            // Read on every showDialog(), so a subclass may return a different offset each time.
            params.y = getDistanceY();
            window.setAttributes(params);
        }
        show();
    }

    private void onButtonClick(View view, View.OnClickListener callback) {
        // Dismisses before the callback runs, so a callback that shows the dialog again is not
        // closed by it; with auto-dismiss off the dialog stays open unless the callback closes it.
        if (mAutoDismiss) {
            dismiss();
        }
        if (callback != null) {
            callback.onClick(view);
        }
    }
}
