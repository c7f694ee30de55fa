/*
 * About screen: gives the action bar a white style with a dark title and back icon, then fills in
 * the app icon, app name and version name of the running package.
 */
package com.obraren.callshow.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.AppUtil;
import com.obraren.callshow.view.CommonActionBar;

/**
 * 关于我们：应用名、图标和版本
 */
public class SettingAboutActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_about;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusBarColor(Color.WHITE);
        CommonActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle("关于我们");
        actionBar.setBackButtonOnClickListener(v -> finish());
        actionBar.setBackButtonImg(R.drawable.action_bar_back_black);
        actionBar.setTextColor(Color.parseColor("#333333"));

        ImageView appIcon = findViewById(R.id.iv_app_icon);
        // The icon comes from the installed application info, not from a layout resource.
        appIcon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        TextView appName = findViewById(R.id.tv_app_name);
        appName.setText(AppUtil.getAppName(this, getPackageName()));
        TextView version = findViewById(R.id.tv_app_version);
        // A version name of 1.2.0 is shown as v1.2.0 followed by the suffix in the format.
        version.setText(String.format("v%1$s版本", AppUtil.getAppVersionName(this)));
    }
}
