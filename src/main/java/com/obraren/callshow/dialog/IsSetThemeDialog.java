/*
 * Asks during a preview whether the shown theme should become the call show. Unlike the other
 * dialogs, newInstance only builds the dialog and stores the callback; the caller must show it and
 * check that the activity is still alive. The positive button runs the callback after dismissing,
 * and the negative button only dismisses.
 */
package com.obraren.callshow.dialog;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;

/**
 * 预览中点接听/挂断时询问是否把当前主题设为来电秀
 */
public class IsSetThemeDialog extends BaseDialog {

    /**
     * Runs only on the positive choice; null after recreation by the fragment manager, so a click
     * then only closes the dialog.
     */
    private Runnable mOnSet;

    public IsSetThemeDialog() {
    }

    public IsSetThemeDialog(FragmentActivity activity) {
        super(activity);
    }

    public static IsSetThemeDialog newInstance(FragmentActivity activity, Runnable onSet) {
        IsSetThemeDialog dialog = new IsSetThemeDialog(activity);
        dialog.mOnSet = onSet;
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_is_set_theme;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(R.id.btn_positive);
        setOnClickListener(R.id.btn_negative);
    }

    @Override
    public void onClick(int id) {
        // Dismisses first, so the callback runs with the dialog already closing.
        dismiss();
        if (id == R.id.btn_positive && mOnSet != null) {
            mOnSet.run();
        }
    }
}
