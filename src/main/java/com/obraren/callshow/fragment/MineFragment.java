/*
 * Builds the profile tab. Each time the tab becomes visible it fetches the user's points into the
 * gold label. On first display it decides from a stored flag whether the permission-fix guide is
 * shown, and it loads an ad into the container. Its click handlers route to other screens through
 * JumpUtil or start the auto-permission flow. The guide's closed flag is shared between
 * onFirstUserVisible, which reads it, and onFixGuideClick, which writes it.
 */
package com.obraren.callshow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.android.material.appbar.AppBarLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.SettingAboutActivity;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.bean.UserData;
import com.obraren.callshow.consts.UrlConsts;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.util.JumpUtil;
import com.obraren.callshow.util.RequestUtil;
import com.test.rommatch.activity.AutoPermissionHelper;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment {

    /**
     * Stored through SpUtil; once true, the fix guide stays hidden on every later first display.
     */
    private static final String KEY_FIX_GUIDE_CLOSED = "key_mine_fix_guide_closed";
    private static final String AD_POSITION_MINE = "729";
    /**
     * Request code handed to AutoPermissionHelper when the fix guide is tapped.
     */
    private static final int CODE_REQUEST_AUTO_PERMISSION = 1001;

    @BindView(R.id.tv_mine_gold)
    TextView tvGold;
    @BindView(R.id.ll_mine_cash)
    LinearLayout llCashLayout;
    @BindView(R.id.rv_mine_cash)
    RecyclerView rvCash;
    @BindView(R.id.cb_mine_banner)
    ConvenientBanner cbBanner;
    @BindView(R.id.rcy_service)
    RecyclerView mRcyService;
    @BindView(R.id.rcy_welfare)
    RecyclerView mRcyWelfare;
    @BindView(R.id.rly_welfare)
    RelativeLayout mRlyWelfare;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.nested_scroll_view)
    NestedScrollView mNestedScrollView;
    @BindView(R.id.rly_fix_guide)
    View mFixGuide;
    @BindView(R.id.fly_ad_container)
    ViewGroup mAdContainer;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onFirstUserVisible(Bundle savedInstanceState) {
        // A missing flag reads as false, so the guide shows until the user closes it.
        mFixGuide.setVisibility(SpUtil.readBoolean(KEY_FIX_GUIDE_CLOSED, false) ? View.GONE : View.VISIBLE);
        AdManager.getInstance().showInteraAd(getContext(), mAdContainer, AD_POSITION_MINE);
    }

    /**
     * 每次可见都刷新金币
     */
    @Override
    public void delayLoadData() {
        // No request parameters are sent; the callback may arrive after the view is gone, hence
        // the null check on tvGold below.
        RequestUtil.post(UrlConsts.USER_INFO, UserData.class, null, userData -> {
            // An empty response or one without data yields null, and the label then keeps its
            // previous text.
            UserData.UserInfo userInfo = userData.map(UserData::getData).orElse(null);
            if (userInfo != null && tvGold != null) {
                tvGold.setText(String.valueOf(userInfo.getPoint()));
            }
        });
    }

    @OnClick({R.id.tv_mine_gold, R.id.tv_mine_gold_text})
    public void onMineGoldClick(View view) {
        JumpUtil.jumpToMainTab(JumpUtil.TAB_TASK_CENTER, getContext());
    }

    @OnClick(R.id.btn_exchange)
    public void onMineExchangeClick(View view) {
        JumpUtil.jumpToWithDraw(getActivity());
    }

    @OnClick(R.id.btn_pricy)
    public void onPricyClick(View view) {
        JumpUtil.jumpToPrivacyPolicy(getActivity());
    }

    @OnClick(R.id.btn_service)
    public void onServiceClick(View view) {
        JumpUtil.jumpToServiceList(getActivity());
    }

    @OnClick(R.id.btn_setting)
    public void onSettingClick(View view) {
        startActivity(new Intent(getActivity(), SettingAboutActivity.class));
    }

    /**
     * 一键修复权限
     */
    @OnClick(R.id.rly_fix_guide)
    public void onFixToolsClick(View view) {
        // The helper is given this fragment and the request code, so any result is delivered back
        // to this fragment.
        AutoPermissionHelper.getInstance().startAutoRequest(this, CODE_REQUEST_AUTO_PERMISSION, false, true);
    }

    /**
     * 关闭修复引导，之后不再显示
     */
    @OnClick({R.id.rly_fix_guide, R.id.fix_guide_close})
    public void onFixGuideClick(View view) {
        // Hides the guide now and persists the choice, so the next onFirstUserVisible also leaves
        // it gone.
        mFixGuide.setVisibility(View.GONE);
        SpUtil.writeBoolean(KEY_FIX_GUIDE_CLOSED, true);
    }
}
