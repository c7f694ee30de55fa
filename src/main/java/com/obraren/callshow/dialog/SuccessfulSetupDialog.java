/*
 * Shows a confirmation dialog after something has been set. The static show methods build it only
 * for a live activity and store a type, and init turns that type into the title and body text
 * through CommonSetSuccessDialog.getSetName.
 */
package com.obraren.callshow.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;

/**
 * 设置成功提示，type 与 CommonSetSuccessDialog 相同，默认 3 来电秀
 */
public class SuccessfulSetupDialog extends BaseDialog {

    /**
     * Read only in init, so it must be assigned before the dialog is shown, as show does.
     */
    private int mType = 3;

    public SuccessfulSetupDialog() {
    }

    public SuccessfulSetupDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity) {
        show(activity, 3);
    }

    public static void show(FragmentActivity activity, int type) {
        // A finishing or destroyed activity gets no dialog, so callers may call this from late
        // callbacks.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        SuccessfulSetupDialog dialog = new SuccessfulSetupDialog(activity);
        dialog.mType = type;
        dialog.show(dialog.getCustomTag());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_successful_setup;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        // Type 5 gets its own fixed body text; every other type reads "快去看看新的" plus the same name
        // used in the title.
        String name = CommonSetSuccessDialog.getSetName(mType);
        ((TextView) view.findViewById(R.id.tv_title)).setText(name + "设置成功");
        ((TextView) view.findViewById(R.id.tv_content)).setText(mType == 5 ? "来电时即可听到新的铃声" : "快去看看新的" + name + "吧");
        setOnClickListener(R.id.btn_positive);
    }

    @Override
    public void onClick(int id) {
        // Only btn_positive is registered, so any click closes the dialog.
        dismiss();
    }
}
