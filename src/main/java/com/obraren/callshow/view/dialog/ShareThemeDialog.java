/*
 * Shows a dialog that offers to share one theme: init titles it with the theme's name, and the
 * positive button hands the title and video link to the system share chooser. A ThemeData must
 * come in through the three-argument constructor, or showDialog shows nothing.
 */
package com.obraren.callshow.view.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.util.SensorDataUtil;

/**
 * 分享主题：以 ACTION_SEND 分享主题标题和视频链接
 */
public class ShareThemeDialog extends BaseDialog {

    private ThemeData mThemeData;
    private String mPageName;

    /**
     * Leaves mThemeData and mPageName null, so showDialog, init and onClick each check mThemeData
     * before using it.
     */
    public ShareThemeDialog() {
    }

    public ShareThemeDialog(FragmentActivity activity, ThemeData themeData, String pageName) {
        super(activity);
        mThemeData = themeData;
        mPageName = pageName;
    }

    public void showDialog() {
        if (mThemeData != null) {
            show(getCustomTag());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_share_theme;
    }

    @Override
    public void init(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        if (mThemeData != null) {
            ((TextView) view.findViewById(R.id.tv_title)).setText("分享「" + mThemeData.getTitle() + "」");
        }
        setOnClickListener(R.id.btn_positive);
        setOnClickListener(R.id.btn_negative);
    }

    @Override
    public void onClick(int id) {
        // Both buttons close the dialog first; only the positive one goes on to track the click
        // and share, and only with a theme and an activity present.
        dismiss();
        if (id != R.id.btn_positive || mThemeData == null || mActivity == null) {
            return;
        }
        SensorDataUtil.trackCSAppDialogClick(mPageName, 25, "分享给好友");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mThemeData.getTitle());
        // Title and link are joined by one space, so a title T and a link U give "T U".
        intent.putExtra(Intent.EXTRA_TEXT, mThemeData.getTitle() + " " + mThemeData.getVideoUrl());
        mActivity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
