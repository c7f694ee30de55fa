/*
 * Shows a simplified profile screen. On first visibility it writes the app version into mVersionTv
 * and requests the user's info. When that info contains a head image, the avatar is loaded from
 * it. Four rows share one click handler that opens the privacy policy, the service list, feedback
 * or the about screen. Each click is then reported through SensorsDataAutoTrackHelper.
 */
package com.obraren.callshow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.SettingAboutActivity;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.util.AppUtil;
import com.obraren.callshow.bean.UserData;
import com.obraren.callshow.imageloader.ImageLoaderSingleton;
import com.obraren.callshow.util.JumpUtil;
import com.obraren.callshow.util.RequestUtil;

/**
 * 简化版我的页面
 *
 */
public class SimpleMineFragment extends BaseFragment {

    private static final String TAG = "SimpleMineFragment";

    /**
     * These fields are filled by SimpleMineFragment_ViewBinding and cleared by its unbind, so they
     * are null before binding and after unbinding.
     */
    @BindView(R.id.item_mine_user_name)
    TextView mNameTv;
    @BindView(R.id.item_app_version)
    TextView mVersionTv;
    @BindView(R.id.item_mine_avatar)
    ImageView mAvatarIv;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_simple_mine;
    }

    @Override
    public void onFirstUserVisible(Bundle savedInstanceState) {
        // initView must run after binding, since it writes to mVersionTv.
        initView();
        requestData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // 版本号
        String versionName = AppUtil.getAppVersionName(CallShowApplication.getContext());
        // %1$s takes the first argument, so version 2.1.0 renders as "v2.1.0版本"; a null name would
        // print "null".
        mVersionTv.setText(String.format("v%1$s版本", versionName));

    }

    private void requestData() {
        getUserData();
    }

    @SensorsDataInstrumented
    @OnClick({ R.id.item_about_us, R.id.item_feedback, R.id.item_service_list, R.id.item_privacy_policy })
    public void onClick(View view) {
        // Dispatch is by view id. An id not listed falls to default, and then only the tracking
        // call runs.
        switch (view.getId()) {
            case R.id.item_privacy_policy:
                // 隐私条款
                JumpUtil.jumpToPrivacyPolicy(getActivity());
                break;
            case R.id.item_service_list:
                // 服务列表
                JumpUtil.jumpToServiceList(getActivity());
                break;
            case R.id.item_feedback:
                // 意见反馈
                JumpUtil.jumpToFeedback(getActivity());
                break;
            case R.id.item_about_us:
                // 关于我们
                startActivity(new Intent(getActivity(), SettingAboutActivity.class));
                break;
            default:
                break;
        }
        // Runs after every branch, including default, so each click is tracked once its navigation
        // has been started.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void getUserData() {
        // 获取个人的信息
        RequestUtil.post(
                "/callshow-account/api/user/userInfo",
                UserData.class,
                null,
                userData -> {
                    // An empty response or a null getData result both end as null here, which the
                    // check below handles.
                    UserData.UserInfo userInfo = userData.map(UserData::getData).orElse(null);
                    // The avatar is loaded only when a non-empty head image is present; otherwise
                    // mAvatarIv is left unchanged.
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getHeadImg())) {
                        ImageLoaderSingleton.loadImage(mAvatarIv, userInfo.getHeadImg(), getActivity());
                    }
                }
        );
    }
}
