/*
 * Splash screen that sends four startup requests, stores each reply in IconBannerManager or
 * ConfigManager, and shows a splash ad only after the system config reply arrives. The ad is
 * loaded into mAdContainer and shown as soon as it loads; closing it, or any failure to load or
 * show it, leads to MainActivity. jumpToMain runs at most once, because several ad callbacks can
 * follow one another.
 */
package com.obraren.callshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.bean.FloatAdData;
import com.obraren.callshow.bean.IconData;
import com.obraren.callshow.bean.SysConfigData;
import com.obraren.callshow.manager.IconBannerManager;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.AdWorkerParams;

/**
 * 启动页：拉取启动配置，展示开屏广告，广告关闭或失败后进入首页
 */
public class StartActivity extends BaseActivity {

    private static final String SPLASH_AD_POSITION = "1";

    @BindView(R.id.iv_start_slogan)
    ImageView mIvSlogan;
    @BindView(R.id.iv_start_logo)
    ImageView mIvStartLogo;
    @BindView(R.id.ad_container)
    ViewGroup mAdContainer;

    /**
     * Kept so onAdLoaded can show it and onDestroy can release it.
     */
    private AdWorker mAdWorker;
    /**
     * Set on the first jump so a later ad callback does not start MainActivity a second time.
     */
    private boolean mIsJumped = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Each reply is stored only when present; an empty reply leaves the manager's earlier
        // value in place.
        RequestUtil.post("/callshow-account/api/banner/list", BannerData.class, null,
                optional -> optional.executeIfPresent(data -> IconBannerManager.getInstance().setBannerConfigs(data.getData())));
        RequestUtil.post("/callshow-account/api/banner/fprbFloatWindow", FloatAdData.class, null,
                optional -> optional.executeIfPresent(data -> IconBannerManager.getInstance().setFloatAdConfigs(data.getData())));
        RequestUtil.post("/callshow-account/api/app/tab/list", IconData.class, null,
                optional -> optional.map(IconData::getData).executeIfPresent(IconBannerManager.getInstance()::setTabList));
        // 首页的样式取决于商店审核配置，所以配置返回后才展示开屏广告
        RequestUtil.post("/callshow-account/api/sys/conf", SysConfigData.class, null, optional -> {
            // The config flags are written before the ad is shown, so the MainActivity opened
            // afterwards reads the new values.
            optional.map(SysConfigData::getData).executeIfPresent(config -> {
                ConfigManager.setIsStoreCheckHide(config.isStoreCheckHide());
                ConfigManager.setIsNewUser(config.isNewUser());
                ConfigManager.setIsUserReturn(config.isUserReturn());
                ConfigManager.setUserReturnCoin(config.getUserReturnCoin());
                ConfigManager.setIsFirstSetCoin(config.isFirstSetCoin());
            });
            // Runs whether or not a config came back, so a failed request still ends in the ad and
            // then the home screen; this is the only callback of the four that leads on to the ad.
            showSplashAd();
        });
    }

    private void showSplashAd() {
        // The reply can arrive after the user has left, and no ad is loaded for a destroyed
        // activity.
        if (isDestroy()) {
            return;
        }
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(mAdContainer);
        mAdWorker = new AdWorker(this, SPLASH_AD_POSITION, params, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                mAdWorker.show();
            }

            @Override
            public void onAdFailed(String s) {
                jumpToMain();
            }

            @Override
            public void onAdShowFailed() {
                jumpToMain();
            }

            @Override
            public void onAdClosed() {
                jumpToMain();
            }
        });
        mAdWorker.load();
    }

    private void jumpToMain() {
        // The isDestroy check keeps a late callback from starting an activity from one that is
        // already finished.
        if (mIsJumped || isDestroy()) {
            return;
        }
        mIsJumped = true;
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash page, so pressing back on the home screen does not return
        // here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAdWorker stays null if the activity is destroyed before the config reply arrives.
        if (mAdWorker != null) {
            mAdWorker.destroy();
        }
    }
}
