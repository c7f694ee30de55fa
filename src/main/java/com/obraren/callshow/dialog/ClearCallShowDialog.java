/*
 * Asks, before a ringtone is set, whether the existing call show should be cleared. show stores a
 * DialogClickAction and displays the dialog. A button click first calls onPositive or onNegative
 * and then dismisses. The overridden onDismiss then fires the action's onDismiss, so callers
 * always get the choice before the dismiss callback.
 */
package com.obraren.callshow.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;

/**
 * 设置铃声前询问是否清除已设置的来电秀；无论选哪个，关闭时都回调 onDismiss
 */
public class ClearCallShowDialog extends BaseDialog {

    public interface DialogClickAction {
        void onPositive();

        void onNegative();

        void onDismiss();
    }

    /**
     * Set only through show; a dialog rebuilt by the fragment manager has it null, so clicks then
     * just dismiss.
     */
    private DialogClickAction mAction;

    /**
     * The empty constructor lets the fragment manager recreate the dialog; the state set in show
     * is not restored in that case.
     */
    public ClearCallShowDialog() {
    }

    public ClearCallShowDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity, DialogClickAction action) {
        // Skips showing on a missing, finishing or destroyed activity, where committing a dialog
        // fragment would fail.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ClearCallShowDialog dialog = new ClearCallShowDialog(activity);
        dialog.mAction = action;
        dialog.show(dialog.getCustomTag());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_clear_call_show;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(R.id.btn_positive);
        setOnClickListener(R.id.btn_negative);
    }

    @Override
    public void onClick(int id) {
        // Any id other than btn_positive, which here means btn_negative, is treated as the
        // negative choice.
        if (mAction != null) {
            if (id == R.id.btn_positive) {
                mAction.onPositive();
            } else {
                mAction.onNegative();
            }
        }
        // Dismisses even when no action is set, and only after the choice callback, so onDismiss
        // never runs before onPositive or onNegative.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The super call must run first so the base dialog finishes its own teardown. After that,
        // the action is told the dialog is gone, whatever caused the dismissal.
        super.onDismiss(dialog);
        if (mAction != null) {
            mAction.onDismiss();
        }
    }
}
