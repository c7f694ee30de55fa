/*
 * Application subclass that publishes itself through a static field in onCreate and starts the
 * utility library, the channel info and Sensors Data analytics; the rest is a few runtime flags
 * kept on this single instance.
 */
package com.obraren.callshow.base;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.obraren.callshow.base.util.ChannelUtil;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * 应用入口，保存全局上下文和运行时标记
 */
public class CallShowApplication extends Application {

    /**
     * Set in onCreate, so getApplication and getContext return null before onCreate has run.
     */
    private static CallShowApplication sApplication;

    /**
     * 是否允许回到前台时展示开屏
     */
    private boolean mCanShowStart = true;
    /**
     * 新用户弹窗是否正在显示
     */
    private boolean mIsNewUserDialogShowing = false;
    /**
     * 已看过激励视频的铃声 id
     */
    private String mShowRingVideoAd;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        Utils.init(this);
        ChannelUtil.initChannelInfo(this);
        // No server URL: events are recorded by the SDK but sent nowhere.
        SensorsDataAPI.startWithConfigOptions(this, new SAConfigOptions(""));
    }

    public static CallShowApplication getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    public boolean ismCanShowStart() {
        // True by default, until setmCanShowStart changes it.
        return mCanShowStart;
    }

    public void setmCanShowStart(boolean canShowStart) {
        mCanShowStart = canShowStart;
    }

    public void setIsNewUserDialogShowing(boolean isNewUserDialogShowing) {
        mIsNewUserDialogShowing = isNewUserDialogShowing;
    }

    public void setShowRingVideoAd(String ringId) {
        mShowRingVideoAd = ringId;
    }
}
