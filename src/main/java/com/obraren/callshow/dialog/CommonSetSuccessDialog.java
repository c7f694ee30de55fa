/*
 * Confirms that a call show, wallpaper or ringtone was set when no coin reward follows. show
 * stores the page name and type and displays the dialog. init builds the title from getSetName and
 * records an exposure with the type as the dialog id. The single button only dismisses.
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
 * 设置成功弹窗（没有金币奖励时）：type 3 来电秀，4 壁纸，5 铃声
 */
public class CommonSetSuccessDialog extends BaseDialog {

    private String mPageName;
    private int mType;

    public CommonSetSuccessDialog() {
    }

    public CommonSetSuccessDialog(FragmentActivity activity) {
        super(activity);
    }

    public static void show(FragmentActivity activity, String pageName, int type) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        CommonSetSuccessDialog dialog = new CommonSetSuccessDialog(activity);
        dialog.mPageName = pageName;
        dialog.mType = type;
        dialog.show(dialog.getCustomTag());
    }

    /**
     * Package-private so other dialogs can reuse the names. Any type other than 3, 4 or 5 returns
     * an empty string, leaving the title as just "设置成功".
     */
    static String getSetName(int type) {
        if (type == 3) {
            return "来电秀";
        } else if (type == 4) {
            return "壁纸";
        } else if (type == 5) {
            return "铃声";
        }
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_common_set_success;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getSetName(mType) + "设置成功");
        setOnClickListener(R.id.btn_positive);
        // Sends mType itself as the dialog id, so 3, 4 and 5 are tracked as separate dialogs.
        SensorDataUtil.trackDialog(mPageName, mType);
    }

    @Override
    public void onClick(int id) {
        // Only btn_positive is wired, so every click simply closes the dialog with no callback.
        dismiss();
    }
}
