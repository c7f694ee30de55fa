/*
 * Runs the task-center screen: on a first load it sends independent requests for user info,
 * sign-in state, the task lists and a step-count upload, then takes new users, returning users and
 * everyone else through a chain of reward and sign-in dialogs. Each response writes into the
 * header and task views and into shared fields (mUserInfo, mSignStateInfo, mTodayPoint) that later
 * callbacks read, so results depend on which response lands first. Most rewards follow one
 * pattern: show the ad preview, play an ad, post a claim on success, then show a coin dialog that
 * often offers a second ad to double it. Task clicks store the task and its completion callback so
 * permission and notification tasks can finish after the user returns from system settings. When
 * today's coin total rises on a first load, a count-up, coin-fly and fade sequence runs, and its
 * value animators are cancelled in onDestroy.
 */
package com.obraren.callshow.fragment;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.annimon.stream.function.BooleanConsumer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.test.rommatch.activity.AutoPermissionHelper;
import com.test.rommatch.util.PermissionUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.base.util.DisplayUtil;
import com.obraren.callshow.base.util.MathUtil;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.base.util.ToastUtils;
import com.obraren.callshow.bean.CoinMenuData;
import com.obraren.callshow.bean.SignData;
import com.obraren.callshow.bean.SignStateData;
import com.obraren.callshow.bean.TaskData;
import com.obraren.callshow.bean.UserData;
import com.obraren.callshow.bean.UserReturnData;
import com.obraren.callshow.dialog.CashRedEnvelopeDialog;
import com.obraren.callshow.dialog.CommonCoinDialog;
import com.obraren.callshow.dialog.NewUserRewardDialog;
import com.obraren.callshow.dialog.SignDialog;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.manager.TaskManager;
import com.obraren.callshow.util.JumpUtil;
import com.obraren.callshow.util.LogUtil;
import com.obraren.callshow.util.NotificationUtils;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.SensorDataUtil;
import com.obraren.callshow.view.CallShowRefreshHeader;
import com.obraren.callshow.view.TaskHeaderView;
import com.obraren.callshow.view.TaskView;
import com.obraren.callshow.view.VideoAdPreView;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.youbale.stepcounter.utils.SensorStepUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务中心
 */

public class TaskCenterFragment extends BaseFragment {

    /**
     * Pull-to-refresh wrapper. Its spinner is stopped only in the getTaskData callback, so a
     * refresh keeps spinning until the task-list response arrives.
     */
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.task_header)
    TaskHeaderView mTaskHeaderView;
    /**
     * New-user task block. Once all its tasks are done, getTaskData moves it to the end of
     * mTaskContainer.
     */
    @BindView(R.id.task_new_user)
    TaskView mTaskNewUserView;
    @BindView(R.id.task_daily)
    TaskView mTaskDaily;
    @BindView(R.id.task_recommend)
    TaskView mTaskRecommend;
    /**
     * Parent of the task blocks. Its child order decides where the new-user block sits on the
     * page.
     */
    @BindView(R.id.task_container)
    LinearLayout mTaskContainer;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    /**
     * Overlay shown with the user's point total before each ad. The ad's closed callback hides it
     * again.
     */
    @BindView(R.id.ad_pre_view)
    VideoAdPreView mAdPreView;
    /**
     * Dim layer behind the coin animation. It is made visible and opaque at the start, faded with
     * the disappear animation, and hidden when that animation ends or is cancelled.
     */
    @BindView(R.id.mask_view)
    View mMaskView;

    @BindView(R.id.lottie_coin)
    LottieAnimationView mLottieCoin;
    /**
     * Shows "+N" while the count-up animation runs.
     */
    @BindView(R.id.tv_add_coin)
    TextView mTvAddCoin;
    @BindView(R.id.tv_add_coin_tips)
    TextView mTvAddCoinTips;
    /**
     * Groups the +N text, the Lottie coin and the tips. It is made visible by the appear animation
     * and hidden by the disappear animation.
     */
    @BindView(R.id.group_coin_increase)
    Group mGroupCoinIncrease;
    /**
     * After layout, initView reads this coin's position; it becomes the shared start point for all
     * five flying coins.
     */
    @BindView(R.id.iv_fly_coin1)
    ImageView mIvFlyCoin1;
    @BindView(R.id.iv_fly_coin2)
    ImageView mIvFlyCoin2;
    @BindView(R.id.iv_fly_coin3)
    ImageView mIvFlyCoin3;
    @BindView(R.id.iv_fly_coin4)
    ImageView mIvFlyCoin4;
    @BindView(R.id.iv_fly_coin5)
    ImageView mIvFlyCoin5;

    /**
     * Holds the animators started by coinFlyAnim. destroyCoinFlyAnim cancels and drops them before
     * a new run and in onDestroy.
     */
    private List<ValueAnimator> mCoinFlyAnims = new ArrayList<>();
    /**
     * Each animator field holds only the current instance. The matching start method cancels it,
     * without listeners, before replacing it.
     */
    private ValueAnimator mCoinAppearAnim;
    private ValueAnimator mCoinDisappearAnim;
    private ValueAnimator mCoinIncreaseAnim;

    /**
     * Completion callback of the most recently clicked task, overwritten on every click. Task
     * flows call it with true once the server accepts the task.
     */
    private BooleanConsumer mConsumer;
    /**
     * Coin-fly geometry, filled in initView after layout. Until then all three points stay at
     * (0,0), so a fly run would produce zero offsets.
     */
    private PointF mStartPoint = new PointF();
    private PointF mEndPoint = new PointF();
    private PointF mControlPoint = new PointF();

    /**
     * Latest sign-in state from getSignInfo. getTodayPosition and isVideoAdToday read it and fall
     * back to 0 and false while it is null.
     */
    private SignStateData.SignStateInfo mSignStateInfo;
    /**
     * Latest user info. Most ad flows stop while it is null, and its point total is passed to the
     * ad preview.
     */
    UserData.UserInfo mUserInfo;

    /**
     * Last clicked task. handleTaskAuthority and handleTaskNotification read it again after the
     * user comes back from settings.
     */
    private TaskData.TaskInfo mTaskInfo;

    private static final String TAG = TaskCenterFragment.class.getSimpleName();
    private static final int CODE_REQUEST_NOTIFICATION = 1000;
    /**
     * Shares the value 1000 with CODE_REQUEST_NOTIFICATION, so onActivityResult's permission
     * branch runs for either request when it returns RESULT_OK with data.
     */
    private static final int CODE_REQUEST_AUTO_PERMISSION = 1000;
    private boolean mHasResume = false;
    //今日金币
    private int mTodayPoint;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_center;
    }

    @Override
    public void onFirstUserVisible(Bundle savedInstanceState) {
        // Views are set up before the first load because the responses write into the header and
        // task views. The first load is delayLoadData's, which follows at once.
        initView();
    }

    /**
     * Releases ads through AdManager and stops every coin animator. Listeners are removed before
     * cancel because cancel fires onAnimationCancel and onAnimationEnd, and those listeners would
     * otherwise touch views of a destroyed fragment or start the fly run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().destroyAll();
        if (mCoinAppearAnim != null) {
            mCoinAppearAnim.removeAllListeners();
            mCoinAppearAnim.cancel();
        }
        if (mCoinDisappearAnim != null) {
            mCoinDisappearAnim.removeAllListeners();
            mCoinDisappearAnim.cancel();
        }
        if (mCoinIncreaseAnim != null) {
            mCoinIncreaseAnim.removeAllListeners();
            mCoinIncreaseAnim.cancel();
        }
        destroyCoinFlyAnim();
    }

    /**
     * Completes a pending notification task when the user returns from the settings page that
     * handleTask opened. handleTaskNotification returns at once unless the stored task is an
     * unfinished type 4 and notifications are now on.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleTaskNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Wires the refresh and click listeners. All three task views send clicks to the same
     * handleTask.
     */
    private void initView() {
        // Refresh is on and load-more is off, since the page is one fixed set of sections.
        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setRefreshHeader(new CallShowRefreshHeader(getContext()));
        // A pull refresh reloads data without the first-open extras: no dialog chain and no
        // count-up.
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            onRefresh();
        });
        mTaskNewUserView.setOnTaskClickListener((info, consumer) -> {
            handleTask(info, consumer);
        });
        mTaskDaily.setOnTaskClickListener((info, consumer) -> {
            handleTask(info, consumer);
        });
        mTaskRecommend.setOnTaskClickListener((info, consumer) -> {
            handleTask(info, consumer);
        });
        mTaskHeaderView.setClickListener(mOnTaskHeaderClickListener);
        // post waits until after layout, when the first coin's getX and getY hold real values. The
        // isDestroy check covers a fragment destroyed before the runnable runs.
        mIvFlyCoin1.post(() -> {
            if (isDestroy() || mIvFlyCoin1 == null) {
                return;
            }
            mStartPoint.set(mIvFlyCoin1.getX(), mIvFlyCoin1.getY());
            // The end point is a fixed spot 196 dp across and 116 dp down, converted to pixels. It
            // uses the same parent-relative coordinates as getX and getY.
            mEndPoint.set(DisplayUtil.dp2px(getContext(), 196), DisplayUtil.dp2px(getContext(), 116));
            // The control point is the start-to-end midpoint shifted 100 dp to the right. For
            // example, start (40,900) px and end (588,348) px give a midpoint of (314,624), and x
            // then gets the 100 dp shift.
            mControlPoint.set((mStartPoint.x + mEndPoint.x) / 2 + DisplayUtil.dp2px(getContext(), 100), (mStartPoint.y + mEndPoint.y) / 2);
            LogUtil.log(TAG, "startPoint = " + mStartPoint.x + "," + mStartPoint.y);
            LogUtil.log(TAG, "endPoint = " + mEndPoint.x + "," + mEndPoint.y);
            LogUtil.log(TAG, "controlPoint = " + mControlPoint.x + "," + mControlPoint.y);
        });
    }

    /**
     * Full first-open load. requestData(true) adds the reward/sign dialog chain and the count-up
     * check. The new-user dialog flag is cleared as soon as the requests are sent, and the page
     * scrolls back to the top.
     */
    @Override
    public void delayLoadData() {
        super.delayLoadData();
        requestData(true);
        CallShowApplication.getApplication().setIsNewUserDialogShowing(false);
        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed returns are ignored, so the permission task is not completed on that
        // path.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A null intent is ignored even with RESULT_OK.
        if (requestCode == CODE_REQUEST_AUTO_PERMISSION){
            if (intent == null){
                return;
            }
            // 权限开启了 查看权限开启状态
            if (PermissionUtil.isAllPermissionAllowNoLimit()) {
                // Permissions are checked again through PermissionUtil, and the task is reported
                // only when all of them are allowed.
                handleTaskAuthority();
            }
        }
    }

    /**
     * Reused after every task completion to reload all sections. It passes false, so no dialogs or
     * count-up run.
     */
    private void onRefresh() {
        requestData(false);
    }

    /**
     * The requests are independent, and their callbacks run in whatever order responses arrive.
     * getUserData runs only on first open, so the dialog chain runs once per delayLoadData, and
     * its dialogs may act before the user-info response has set mUserInfo.
     */
    private void requestData(boolean firstOpen) {
        getUserInfo(firstOpen);
        getSignInfo();
        getTaskData();
        uploadStep();
        if (firstOpen) {
            getUserData();
        }
    }

    /**
     * 上传步数
     */
    private void uploadStep() {
        // Posts the current step count from SensorStepUtils. A successful upload then refreshes
        // the coin menu.
        RequestUtil.post("/callshow-account/api/step/update_step", BaseModel.class, map -> {
            map.put("step", SensorStepUtils.getInstance(getContext()).getStepNum());
        }, dataOptional -> {
            // A null optional counts as failure, but an empty one maps to FALSE. A response with
            // no body is therefore treated as success and still triggers getCoinMenuData.
            boolean isFailure = dataOptional == null || dataOptional.mapToBoolean(BaseModel::isFailure).orElse(Boolean.FALSE);
            if (!isFailure) {
                getCoinMenuData();
            }
        });
    }

    /**
     * 获取金币菜单数据
     */
    final void getCoinMenuData() {
        // The body wraps the common phead header in a "data" map. Only a non-failed response that
        // carries data updates the header's coin menu; otherwise the old menu stays.
        RequestUtil.post("/callshow-account/api/step/index", CoinMenuData.class, map -> {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("phead", RequestUtil.getPHeader());
            map.put("data", dataMap);
        }, dataOptional -> {
            boolean isFailure = dataOptional == null || dataOptional.mapToBoolean(BaseModel::isFailure).orElse(Boolean.FALSE);
            if (!isFailure) {
                // dataOptional is non-null here because a null one already set isFailure.
                CoinMenuData.Data data = dataOptional.map(CoinMenuData::getData).orElse(null);
                if (data != null) {
                    mTaskHeaderView.updateCoinMenuData(data);
                }
            }
        });
    }

    /**
     * 处理点金币菜单
     */
    final void handleCoinMenu(CoinMenuData.CoinMenuInfo coinMenuInfo) {
        // Claims a coin-menu bubble after its ad has succeeded. On success the menu reloads so the
        // claimed bubble updates, and a coin dialog shows rewardCoin with both buttons doing
        // nothing. A failed claim shows nothing.
        RequestUtil.post("/callshow-account/api/step/click_coin", BaseModel.class, map -> {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("coinId", coinMenuInfo.getId());
            dataMap.put("type", coinMenuInfo.getType());
            dataMap.put("code", coinMenuInfo.getCode());
            dataMap.put("phead", RequestUtil.getPHeader());
            map.put("data", dataMap);
        }, dataOptional -> {
            boolean isFailure = dataOptional == null || dataOptional.mapToBoolean(BaseModel::isFailure).orElse(Boolean.FALSE);
            if (!isFailure) {
                getCoinMenuData();
                CommonCoinDialog.show(getActivity(), "任务中心", 11, coinMenuInfo.getRewardCoin(), false, false, new BaseDialog.OnActionListener() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }
        });
    }

    /**
     * 获取用户信息
     */
    final void getUserInfo(boolean firstOpen) {
        // When firstOpen is true and today's total rose above mTodayPoint, the count-up plays
        // before the baseline updates. For example, mTodayPoint 0 and a response of 120 animate 0
        // to 120, while a later first-open call that returns 120 again plays nothing. The
        // animation counts from 0 to the full total, not the difference.
        RequestUtil.post("/callshow-account/api/user/userInfo", UserData.class, null, dataOptional -> {
            if (isDestroy() || mTaskHeaderView == null) {
                return;
            }
            UserData.UserInfo userInfo = dataOptional.map(UserData::getData).orElse(null);
            if (userInfo != null) {
                if (firstOpen && userInfo.getTodayPoint() > mTodayPoint) {
                    startAddCoinAnim(userInfo);
                }
                // The total is stored even when firstOpen is false, so refresh results become the
                // baseline for the next comparison. The same value is mirrored into ConfigManager.
                mUserInfo = userInfo;
                mTodayPoint = userInfo.getTodayPoint();
                ConfigManager.setTodayCoin(mTodayPoint);
            }
        });
    }

    /**
     * 获取签到信息
     */
    final void getSignInfo() {
        // Uses the same endpoint as showSignDialog but only refreshes mSignStateInfo and the
        // header. If the response has no data, the old state stays in place.
        RequestUtil.post("/callshow-account/api/checkin/info", SignStateData.class, null, dataOptional -> {
            if (isDestroy() || mTaskHeaderView == null) {
                return;
            }
            SignStateData.SignStateInfo stateInfo = dataOptional.map(SignStateData::getData).orElse(null);
            if (stateInfo != null) {
                mSignStateInfo = stateInfo;
                mTaskHeaderView.updateSignInfo(mSignStateInfo);
            }
        });
    }

    /**
     * 处理新人奖励、老用户回归以及普通签到
     */
    private void getUserData() {
        // Picks one first-open path in priority order: new-user reward dialog, returning-user
        // reward, a direct new-user award request, then plain sign-in. Most outcomes end in
        // showSignDialog(true), which shows the sign dialog only when signing is possible right
        // now.
        if (SpUtil.isNeedNewUserRewardDialog()) {
            NewUserRewardDialog.show(getActivity(), "任务中心", new BaseDialog.OnActionListener() {
                @Override
                public void onPositive() {
                    // mUserInfo comes from the getUserInfo request sent in the same requestData
                    // pass. While that response is pending, the positive button does nothing and
                    // no sign dialog follows.
                    if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                        mAdPreView.show(mUserInfo.getPoint());
                        // The award is requested only after the ad reports success. A failed ad
                        // goes straight to the sign check.
                        AdManager.getInstance().showSpashAd("742", 51, getActivity(), success -> {
                            if (isDestroy()) {
                                return;
                            }
                            if (success) {
                                SensorDataUtil.trackEvent("get_newreward_req", null);
                                RequestUtil.post("/callshow-account/openapi/business/new_award", SignData.class, null, dataOptional -> {
                                    if (isDestroy()) {
                                        return;
                                    }
                                    // Totals and the coin menu reload whether or not the award
                                    // returned data.
                                    getUserInfo(false);
                                    getCoinMenuData();
                                    SignData.SignInfo signInfo = dataOptional.map(SignData::getData).orElse(null);
                                    if (signInfo != null) {
                                        // The flag is cleared only when the award returned data,
                                        // so a failed request offers the dialog again on the next
                                        // first load.
                                        SpUtil.setNeedNewUserRewardDialog(false);
                                    }
                                    if (signInfo != null && signInfo.getCoin() > 0) {
                                        SensorDataUtil.trackEvent("get_newreward_sus", null);
                                        // Amounts under 1000 show as coins and larger ones as
                                        // currency at 10000 coins per unit: 800 shows "800金币", and
                                        // 25000 becomes formatDouble(2.5, 2) followed by "元". The
                                        // sign check follows the cash dialog's positive button;
                                        // its negative does nothing.
                                        CashRedEnvelopeDialog.show(getActivity(), "任务中心", 54, signInfo.getCoin() < 1000 ? signInfo.getCoin() + "金币" : MathUtil.formatDouble(signInfo.getCoin() / 10000d, 2) + "元", MathUtil.formatDouble(signInfo.getCurrentPoint() / 10000d, 2), String.valueOf(signInfo.getNeedMore()), new BaseDialog.OnActionListener() {
                                            @Override
                                            public void onPositive() {
                                                showSignDialog(true);
                                            }

                                            @Override
                                            public void onNegative() {

                                            }
                                        });
                                    } else {
                                        showSignDialog(true);
                                    }
                                });
                            } else {
                                showSignDialog(true);
                            }
                        }, closed -> {
                            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                mAdPreView.hide();
                            }
                        });
                    }
                }

                @Override
                public void onNegative() {
                    showSignDialog(true);
                }
            });
        } else if (ConfigManager.isIsUserReturn()) {
            // Shows the configured returning-user coin amount first. The claim is posted only
            // after the user accepts and an ad succeeds.
            CommonCoinDialog.show(getActivity(), "任务中心", 1, ConfigManager.getUserReturnCoin(), false, false, new BaseDialog.OnActionListener() {
                @Override
                public void onPositive() {
                    if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                        mAdPreView.show(mUserInfo.getPoint());
                        AdManager.getInstance().showSpashAd("743", 52, getActivity(), success -> {
                            if (success) {
                                if (isDestroy()) {
                                    return;
                                }
                                RequestUtil.post("/callshow-account/openapi/business/back_award", UserReturnData.class, map -> {
                                    map.put("type", 1);
                                }, dataOptional -> {
                                    if (isDestroy()) {
                                        return;
                                    }
                                    getUserInfo(false);
                                    getCoinMenuData();
                                    UserReturnData.UserReturnInfo userReturnInfo = dataOptional.map(UserReturnData::getData).orElse(null);
                                    if (userReturnInfo != null) {
                                        // Cleared only when the claim returned data, so a failed
                                        // claim leaves the returning-user path active for the next
                                        // first load.
                                        ConfigManager.setIsUserReturn(false);
                                        // Here the sign check follows the negative button, the
                                        // reverse of the new-user cash dialog.
                                        CommonCoinDialog.show(getActivity(), "任务中心", 1, userReturnInfo.getPoint(), true, false, new BaseDialog.OnActionListener() {
                                            @Override
                                            public void onPositive() {

                                            }

                                            @Override
                                            public void onNegative() {
                                                showSignDialog(true);
                                            }
                                        });
                                    } else {
                                        showSignDialog(true);
                                    }
                                });
                            } else {
                                // A failed ad shows the failure toast "领取失败" and still moves on to
                                // the sign check.
                                ToastUtils.showToast("领取失败", Toast.LENGTH_LONG, Gravity.BOTTOM);
                                showSignDialog(true);
                            }
                        }, closed -> {
                            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                mAdPreView.hide();
                            }
                        });
                    }
                }

                @Override
                public void onNegative() {
                    showSignDialog(true);
                }
            });
        } else if (SpUtil.needShowGetNewUserReward()) {
            // Silent new-user award with no preview dialog and no ad. The claim is posted directly
            // and handled as in the first branch, without the tracking events.
            RequestUtil.post("/callshow-account/openapi/business/new_award", SignData.class, null, dataOptional -> {
                if (isDestroy()) {
                    return;
                }
                getUserInfo(false);
                getCoinMenuData();
                SignData.SignInfo signInfo = dataOptional.map(SignData::getData).orElse(null);
                if (signInfo != null) {
                    SpUtil.setNeedNewUserRewardDialog(false);
                }
                if (signInfo != null && signInfo.getCoin() > 0) {
                    CashRedEnvelopeDialog.show(getActivity(), "任务中心", 54, signInfo.getCoin() < 1000 ? signInfo.getCoin() + "金币" : MathUtil.formatDouble(signInfo.getCoin() / 10000d, 2) + "元", MathUtil.formatDouble(signInfo.getCurrentPoint() / 10000d, 2), String.valueOf(signInfo.getNeedMore()), new BaseDialog.OnActionListener() {
                        @Override
                        public void onPositive() {
                            showSignDialog(true);
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                } else {
                    showSignDialog(true);
                }
            });
        } else {
            // No pending reward, so the chain goes straight to the sign check.
            showSignDialog(true);
        }
    }

    /**
     * 获取签到信息
     */
    final void showSignDialog(boolean openAfterSign) {
        // Re-fetches sign state and maps it to a dialog type: 2 when signing is not allowed, 1
        // while a wait is running, and 0 when the user can sign now. With openAfterSign true (the
        // first-open chain), types 1 and 2 skip the dialog and call getUserInfo(true), so only the
        // count-up may show. The header passes false, so its dialog always opens.
        SensorDataUtil.trackSignRequestEvent();
        RequestUtil.post("/callshow-account/api/checkin/info", SignStateData.class, null, dataOptional -> {
            if (isDestroy()) {
                return;
            }
            SignStateData.SignStateInfo stateInfo = dataOptional.map(SignStateData::getData).orElse(null);
            int type = 0;
            if (stateInfo != null) {
                if (!stateInfo.canSign()) {
                    type = 2;
                    SensorDataUtil.trackSignStateEvent(false, false, stateInfo.getLeftTimes(), stateInfo.getNextSignSeconds());
                } else if (stateInfo.isWaiting()) {
                    type = 1;
                    SensorDataUtil.trackSignStateEvent(false, false, stateInfo.getLeftTimes(), stateInfo.getNextSignSeconds());
                } else {
                    SensorDataUtil.trackSignStateEvent(true, false, stateInfo.getLeftTimes(), stateInfo.getNextSignSeconds());
                }
                if (openAfterSign && type != 0) {
                    getUserInfo(true);
                    return;
                }
                // Copied to a final local so the listener can read the chosen type.
                final int signType = type;
                SignDialog.show(getActivity(), "任务中心", type, stateInfo, new SignDialog.OnButtonListener() {
                    @Override
                    public void onPositive() {
                        if (isDestroy()) {
                            return;
                        }
                        // Type 0 positive: play an ad, then claim. On position 2 with
                        // isShow3thDayRed or position 6 with isShow7thDayRed, a plain sign() runs;
                        // otherwise the extra video reward is claimed at position 2, which shows a
                        // cash dialog.
                        if (signType == 0) {
                            if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || mUserInfo == null) {
                                return;
                            }
                            mAdPreView.show(mUserInfo.getPoint());
                            AdManager.getInstance().showSpashAd("768", 60, getActivity(), success -> {
                                if (success) {
                                    if (isDestroy()) {
                                        return;
                                    }
                                    // getTodayPosition reads mSignStateInfo as it stands after the
                                    // ad, while stateInfo is the state fetched for this dialog.
                                    if ((getTodayPosition() == 2 && stateInfo.isShow3thDayRed()) || (getTodayPosition() == 6 && stateInfo.isShow7thDayRed())) {
                                        sign();
                                    } else {
                                        signExtraCoin(2);
                                    }
                                }
                            }, closed -> {
                                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                    mAdPreView.hide();
                                }
                            });
                        } else {
                            // Types 1 and 2 have no sign action on this button; it opens the wheel
                            // screen instead.
                            JumpUtil.jumpToWheel(getActivity());
                        }
                    }

                    @Override
                    public void onNormalSign() {
                        sign();
                    }

                    // When the dialog's countdown ends, state is fetched again and a fresh dialog
                    // opens with openAfterSign false, so it shows even for types 1 and 2.
                    @Override
                    public void onCountdownFinish() {
                        showSignDialog(false);
                    }

                    @Override
                    public void onNegative() {

                    }
                });
            } else {
                // With no state, only a failure event is tracked, with -1 for left times and
                // next-sign seconds, and no dialog shows.
                SensorDataUtil.trackSignStateEvent(false, true, -1, -1L);
            }
        });
    }

    /**
     * 今天是否看过视频广告
     */
    final boolean isVideoAdToday() {
        // Reads today's entry in the cached sign list at getTodayPosition; state 1 means the extra
        // video reward was already taken. The index goes straight to get, and with no cached state
        // or list the answer is false, which lets the extra-reward ad be offered.
        if (mSignStateInfo != null && mSignStateInfo.getSignList() != null) {
            SignStateData.SignItem todayInfo = mSignStateInfo.getSignList().get(getTodayPosition());
            if (todayInfo != null) {
                return todayInfo.getState() == 1;
            }
        }
        return false;
    }

    /**
     * Zero-based index of today's slot in the sign list. If today is already signed, today is the
     * last counted day; otherwise it is the next one. For example, signDays 3 gives 2 when signed
     * today and 3 when not yet signed, and null state gives 0.
     */
    final int getTodayPosition() {
        if (mSignStateInfo == null) {
            return 0;
        }
        if (mSignStateInfo.isSignToday()) {
            return mSignStateInfo.getSignDays() - 1;
        }
        return mSignStateInfo.getSignDays();
    }

    /**
     * Posts the check-in, then reloads user info, the coin menu and sign state. A reward above 0
     * shows a cash dialog when isRedType is set and a coin dialog otherwise. A zero or missing
     * reward shows nothing.
     */
    final void sign() {
        RequestUtil.post("/callshow-account/api/checkin", SignData.class, null, dataOptional -> {
            if (isDestroy()) {
                return;
            }
            getUserInfo(false);
            getCoinMenuData();
            getSignInfo();
            SignData.SignInfo signInfo = dataOptional.map(SignData::getData).orElse(null);
            if (signInfo != null) {
                if (signInfo.getCoin() > 0) {
                    if (signInfo.isRedType()) {
                        CashRedEnvelopeDialog.show(getActivity(), "任务中心", 70, (signInfo.getCoin() < 1000 ? (signInfo.getCoin() + "金币") :
                                (MathUtil.formatDouble(signInfo.getCoin() / 10000d, 2) + "元")), MathUtil.formatDouble(signInfo.getCurrentPoint() / 10000d, 2), String.valueOf(signInfo.getNeedMore()), new BaseDialog.OnActionListener() {
                            @Override
                            public void onPositive() {
                                //额外领取
                                if (isDestroy()) {
                                    return;
                                }
                                // Blocks a second extra claim. It reads the cached mSignStateInfo
                                // as it is when the button is pressed.
                                if (isVideoAdToday()) {
                                    //已经领取过额外金币
                                    return;
                                }
                                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || mUserInfo == null) {
                                    return;
                                }
                                // The extra reward from either dialog goes through the same ad
                                // call and then signExtraCoin(1).
                                mAdPreView.show(mUserInfo.getPoint());
                                AdManager.getInstance().showSpashAd("744", 53, getActivity(), success -> {
                                    if (isDestroy()) {
                                        return;
                                    }
                                    if (success) {
                                        signExtraCoin(1);
                                    }
                                }, closed -> {
                                    if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                        mAdPreView.hide();
                                    }
                                });
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
                    } else {
                        // The fifth argument is !isVideoAdToday(), evaluated when the dialog
                        // opens. The positive handler checks again when pressed.
                        CommonCoinDialog.show(getActivity(), "任务中心", 2, signInfo.getCoin(), false, !isVideoAdToday(), new BaseDialog.OnActionListener() {
                            @Override
                            public void onPositive() {
                                //额外领取
                                if (isDestroy()) {
                                    return;
                                }
                                if (isVideoAdToday()) {
                                    //已经领取过额外金币
                                    return;
                                }
                                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || mUserInfo == null) {
                                    return;
                                }
                                mAdPreView.show(mUserInfo.getPoint());
                                AdManager.getInstance().showSpashAd("744", 53, getActivity(), success -> {
                                    if (isDestroy()) {
                                        return;
                                    }
                                    if (success) {
                                        signExtraCoin(1);
                                    }
                                }, closed -> {
                                    if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                        mAdPreView.hide();
                                    }
                                });
                            }

                            @Override
                            public void onNegative() {
                                // The negative button plays another ad whose result is ignored
                                // (null callback).
                                AdManager.getInstance().showSpashAd("903", 88, getActivity(), null);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 额外领取
     */
    final void signExtraCoin(int position) {
        // Claims the extra video reward for the given position. Callers pass 1 after the sign or
        // header video ad and 2 from the sign dialog's type-0 path. Totals, the menu and sign
        // state reload either way. Position 2 shows a cash dialog and any other value a coin
        // dialog, and a zero or missing reward shows nothing.
        RequestUtil.post("/callshow-account/api/checkin/video", SignData.class, map -> {
            map.put("position", position);
        }, dataOptional -> {
            if (isDestroy()) {
                return;
            }
            getUserInfo(false);
            getCoinMenuData();
            getSignInfo();
            SignData.SignInfo signInfo = dataOptional.map(SignData::getData).orElse(null);
            if (signInfo != null && signInfo.getCoin() > 0) {
                if (position == 2) {
                    CashRedEnvelopeDialog.show(getActivity(), "任务中心", 70, (signInfo.getCoin() < 1000 ? (signInfo.getCoin() + "金币") :
                            (MathUtil.formatDouble(signInfo.getCoin() / 10000d, 2) + "元")), MathUtil.formatDouble(signInfo.getCurrentPoint() / 10000d, 2), String.valueOf(signInfo.getNeedMore()), new BaseDialog.OnActionListener() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                } else {
                    CommonCoinDialog.show(getActivity(), "任务中心", 2, signInfo.getCoin(), true, false, new BaseDialog.OnActionListener() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                }
            }
        });
    }

    /**
     * 获取任务数据
     */
    private void getTaskData() {
        // Loads the three task lists. Any missing level of the response becomes an empty list, so
        // every view is reset rather than left stale.
        RequestUtil.post("/callshow-account/api/taskCenter/index", TaskData.class, null, dataOptional -> {
            if (isDestroy() || mSmartRefreshLayout == null || mTaskNewUserView == null) {
                return;
            }
            // Ends the pull-refresh spinner. No other callback does this.
            mSmartRefreshLayout.finishRefresh();
            List<TaskData.TaskInfo> newUserTasks = dataOptional.map(TaskData::getData).map(TaskData.Data::getNewsTasks).orElse(Collections.emptyList());
            List<TaskData.TaskInfo> dailyTasks = dataOptional.map(TaskData::getData).map(TaskData.Data::getDailyTasks).orElse(Collections.emptyList());
            List<TaskData.TaskInfo> recommendTasks = dataOptional.map(TaskData::getData).map(TaskData.Data::getLimitTasks).orElse(Collections.emptyList());
            mTaskNewUserView.setData(newUserTasks);
            mTaskDaily.setData(dailyTasks);
            mTaskRecommend.setData(recommendTasks);
            //只有新手任务全部完成的时候，“新手活动”模块才会从容器的第一个位置变到最后一个位置
            boolean allDone = true;
            // An empty new-user list leaves allDone true, so the block is moved to the end in that
            // case too.
            for (TaskData.TaskInfo info : newUserTasks) {
                if (!info.isDone()) {
                    allDone = false;
                    break;
                }
            }
            if (allDone && mTaskContainer != null && mTaskNewUserView != null) {
                int index = -1;
                for (int i = 0; i < mTaskContainer.getChildCount(); i++) {
                    View child = mTaskContainer.getChildAt(i);
                    if (child == mTaskNewUserView) {
                        index = i;
                        break;
                    }
                }
                // Moves the block only when it is found and not already last, so repeated loads
                // don't reorder it. removeView followed by addView with the same layout params
                // appends it at the end. Nothing here moves it back to the front.
                if (index >= 0 && index < mTaskContainer.getChildCount() - 1) {
                    mTaskContainer.removeView(mTaskNewUserView);
                    mTaskContainer.addView(mTaskNewUserView, mTaskNewUserView.getLayoutParams());
                }
            }
        });
    }

    /**
     * Header actions: withdraw, watch a video for an extra reward, open the sign dialog, reload
     * sign state when the header countdown ends, and handle coin-menu bubble clicks.
     */
    private TaskHeaderView.OnTaskHeaderClickListener mOnTaskHeaderClickListener = new TaskHeaderView.OnTaskHeaderClickListener() {
        @Override
        public void onExchangeGoldCoin() {
            JumpUtil.jumpToWithDraw(getActivity());
        }

        @Override
        public void onWatchVideoAd() {
            if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || mUserInfo == null) {
                return;
            }
            mAdPreView.show(mUserInfo.getPoint());
            // Success claims the extra reward at position 1. Failure shows the failure toast.
            AdManager.getInstance().showSpashAd("744", 53, getActivity(), success -> {
                if (success) {
                    signExtraCoin(1);
                } else {
                    ToastUtils.showToast("领取失败", Toast.LENGTH_LONG, Gravity.BOTTOM);
                }
            }, closed -> {
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                    mAdPreView.hide();
                }
            });
        }

        @Override
        public void onSignIn() {
            // Passes false, so the dialog opens whatever the sign state.
            showSignDialog(false);
        }

        @Override
        public void onCountDownFinish() {
            // Reloads sign state into the header when the header countdown ends.
            getSignInfo();
        }

        @Override
        public void onCoinMenuClick(CoinMenuData.CoinMenuInfo coinMenuInfo) {
            // Coin-type bubbles need a successful ad before handleCoinMenu claims them. A failed
            // ad shows the failure toast.
            if (coinMenuInfo.isCoinType()) {
                //金币类型
                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || mUserInfo == null) {
                    return;
                }
                mAdPreView.show(mUserInfo.getPoint());
                AdManager.getInstance().showSpashAd("876", 82, getActivity(), success -> {
                    if (success) {
                        handleCoinMenu(coinMenuInfo);
                    } else {
                        ToastUtils.showToast("领取失败", Toast.LENGTH_LONG, Gravity.BOTTOM);
                    }
                }, closed -> {
                    if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                        mAdPreView.hide();
                    }
                });
            } else {
                // Other bubbles do nothing unless getProtrolType is 4. In that case the SDK
                // launches with the bubble's getProtrol value.
                if (coinMenuInfo.getProtrolType() == 4) {
                    //跳转布局
                    SceneAdSdk.launch(getContext(), coinMenuInfo.getProtrol());
                }
            }
        }
    };

    /**
     * 处理任务
     */
    private void handleTask(TaskData.TaskInfo task, BooleanConsumer consumer) {
        // Ignores a null task and an activity that is gone. The task and its callback are stored
        // before dispatch, so flows that finish later (an ad result or a settings return) can
        // report completion.
        if (task == null || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        mConsumer = consumer;
        mTaskInfo = task;
        SensorDataUtil.trackClicked("任务中心", task.getTitle(), "");
        // Dispatch by type: 100 plays an ad; 1, 101, 102 and 103 open the home tab; 2 and 104 open
        // the short-video tab; 3 handles permissions; 4 handles notifications; 299 follows the
        // task's redirect string. Any other type only records the click.
        switch (task.getType()) {
            case 100: {
                //看视频赚钱
                handleWatchAdVideo();
                break;
            }
            case 1: {
                JumpUtil.jumpToMainTab(JumpUtil.TAB_HOME, getContext());
                break;
            }
            case 2: {
                JumpUtil.jumpToMainTab(JumpUtil.TAB_SHORT_VIDEO, getContext());
                break;
            }
            case 101: {
                JumpUtil.jumpToMainTab(JumpUtil.TAB_HOME, getContext());
                break;
            }
            case 102: {
                JumpUtil.jumpToMainTab(JumpUtil.TAB_HOME, getContext());
                break;
            }
            case 103: {
                JumpUtil.jumpToMainTab(JumpUtil.TAB_HOME, getContext());
                break;
            }
            case 104: {
                JumpUtil.jumpToMainTab(JumpUtil.TAB_SHORT_VIDEO, getContext());
                break;
            }
            // If permissions are already granted, the view is told at once and the claim is
            // posted. Otherwise setmCanShowStart(false) is applied and the permission helper
            // opens; the flow resumes in onActivityResult.
            case 3: {
                //开启权限任务
                if (PermissionUtil.isAllPermissionAllowNoLimit()) {
                    if (consumer != null) {
                        consumer.accept(true);
                    }
                    handleTaskAuthority();
                } else {
                    CallShowApplication.getApplication().setmCanShowStart(false);
                    //启动一键打开权限帮助类
                    AutoPermissionHelper.getInstance().startAutoRequest(this, CODE_REQUEST_AUTO_PERMISSION, false, true);
                }
                break;
            }
            // If notifications are already on, the task completes now. Otherwise the settings page
            // opens, and onResume calls handleTaskNotification on return whatever the activity
            // result.
            case 4: {
                //开启通知栏任务
                if (NotificationUtils.isNotificationEnabled(getContext())) {
                    if (consumer != null) {
                        consumer.accept(true);
                    }
                    handleTaskNotification();
                } else {
                    CallShowApplication.getApplication().setmCanShowStart(false);
                    NotificationUtils.toNotifacationSetingPage(this, CODE_REQUEST_NOTIFICATION);
                }
                break;
            }
            // Passes the task's redirect string to JumpUtil.protocolJump.
            case 299: {
                JumpUtil.protocolJump(getContext(), task.getRedirectDtoString(), null);
                break;
            }
            default: {

            }
        }
    }

    /**
     * 开启权限任务
     */
    private void handleTaskAuthority() {
        // Posts completion for the stored task's type with a value of 0. A non-null result marks
        // the view done, reloads everything and, for points above 0, offers a coin dialog. Its
        // positive button plays an ad and, if TaskManager grants the double, shows twice the
        // points; its negative plays a separate ad.
        if (mTaskInfo == null) {
            return;
        }
        TaskManager.uploadTaskData(mTaskInfo.getType(), 0L, info -> {
            if (isDestroy()) {
                return;
            }
            if (info != null) {
                if (mConsumer != null) {
                    mConsumer.accept(true);
                }
                onRefresh();
                if (info.getPoint() > 0) {
                    CommonCoinDialog.show(getActivity(), "任务中心", 7, info.getPoint(), false, false, new BaseDialog.OnActionListener() {
                        @Override
                        public void onPositive() {
                            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                mAdPreView.show(mUserInfo.getPoint());
                                AdManager.getInstance().showSpashAd("745", 54, getActivity(), success -> {
                                    if (isDestroy()) {
                                        return;
                                    }
                                    if (success) {
                                        TaskManager.getTaskDoubleCoin(info, result -> {
                                                    if (result) {
                                                        // The doubled amount is computed here as
                                                        // info.getPoint() * 2, so 50 points show as 100.
                                                        CommonCoinDialog.show(getActivity(), "任务中心", 7, info.getPoint() * 2, true, false, new BaseDialog.OnActionListener() {
                                                            @Override
                                                            public void onPositive() {

                                                            }

                                                            @Override
                                                            public void onNegative() {
                                                            }
                                                        });
                                                    }
                                                }
                                        );
                                    }
                                }, closed -> {
                                    if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                        mAdPreView.hide();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNegative() {
                            AdManager.getInstance().showSpashAd("903", 88, getActivity(), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 开启通知栏任务
     */
    private void handleTaskNotification() {
        // Runs on every resume, so these guards limit it to one case: the stored task is type 4,
        // not yet done, and notifications are now on.
        if (mTaskInfo == null) {
            return;
        }
        if (mTaskInfo.getType() != 4) {
            return;
        }
        if (mTaskInfo.isDone()) {
            return;
        }
        if (!NotificationUtils.isNotificationEnabled(getContext())) {
            return;
        }
        TaskManager.uploadTaskData(4, 0L, info -> {
            if (isDestroy()) {
                return;
            }
            if (info != null) {
                if (mConsumer != null) {
                    mConsumer.accept(true);
                }
                onRefresh();
                // Sets the stored task's state to 1 after the server accepts it. The isDone guard
                // above is what stops repeat uploads on later resumes.
                mTaskInfo.setState(1);
                if (info.getPoint() > 0) {
                    CommonCoinDialog.show(getActivity(), "任务中心", 8, info.getPoint(), false, false, new BaseDialog.OnActionListener() {
                        @Override
                        public void onPositive() {
                            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                mAdPreView.show(mUserInfo.getPoint());
                                // Same reward-then-double flow as handleTaskAuthority, with its
                                // own ad slot.
                                AdManager.getInstance().showSpashAd("746", 55, getActivity(), success -> {
                                    if (isDestroy()) {
                                        return;
                                    }
                                    if (success) {
                                        TaskManager.getTaskDoubleCoin(info, result -> {
                                            if (result) {
                                                CommonCoinDialog.show(getActivity(), "任务中心", 8, info.getPoint() * 2, true, false, new BaseDialog.OnActionListener() {
                                                    @Override
                                                    public void onPositive() {

                                                    }

                                                    @Override
                                                    public void onNegative() {

                                                    }
                                                });
                                            }
                                        });
                                    }
                                }, closed -> {
                                    if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                        mAdPreView.hide();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNegative() {
                            AdManager.getInstance().showSpashAd("903", 88, getActivity(), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 看视频任务
     */
    private void handleWatchAdVideo() {
        // Plays the watch-video task ad. On success the task is posted as type 100, and a non-null
        // result marks the view, reloads, and offers the same reward-and-double flow as the other
        // tasks, reusing the same ad slot for the double.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || mUserInfo == null) {
            return;
        }
        mAdPreView.show(mUserInfo.getPoint());
        AdManager.getInstance().showSpashAd("747", 56, getActivity(), success -> {
            // The preview is hidden here as well as in the closed callback. The activity checks
            // wrap the whole success path, so a finished activity drops the claim.
            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                mAdPreView.hide();
                if (success) {
                    if (isDestroy()) {
                        return;
                    }
                    TaskManager.uploadTaskData(100, 0L, info -> {
                        if (isDestroy()) {
                            return;
                        }
                        if (info != null) {
                            if (mConsumer != null) {
                                // success is always true at this point.
                                mConsumer.accept(success);
                            }
                            onRefresh();
                            if (info.getPoint() > 0) {
                                CommonCoinDialog.show(getActivity(), "任务中心", 9, info.getPoint(), false, false, new BaseDialog.OnActionListener() {
                                    @Override
                                    public void onPositive() {
                                        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                            mAdPreView.show(mUserInfo.getPoint());
                                            AdManager.getInstance().showSpashAd("747", 56, getActivity(), success -> {
                                                if (isDestroy()) {
                                                    return;
                                                }
                                                if (success) {
                                                    TaskManager.getTaskDoubleCoin(info, result -> {
                                                                if (result) {
                                                                    CommonCoinDialog.show(getActivity(), "任务中心", 9, info.getPoint() * 2, true, false, new BaseDialog.OnActionListener() {
                                                                        @Override
                                                                        public void onPositive() {

                                                                        }

                                                                        @Override
                                                                        public void onNegative() {

                                                                        }
                                                                    });
                                                                }
                                                            }
                                                    );
                                                }
                                            }, closed -> {
                                                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                                                    mAdPreView.hide();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onNegative() {
                                        AdManager.getInstance().showSpashAd("903", 88, getActivity(), null);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }, closed -> {
            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && mUserInfo != null) {
                mAdPreView.hide();
            }
        });
    }

    /**
     * Starts the mask, the 320 ms appear scale, the Lottie coin and a 1200 ms count-up together.
     * At 1200 ms the count-up ends and queues the fly and disappear runs. The disappear runs from
     * 1400 to 1720 ms, and the last coin lands at 1200 + 480 + 680 = 2360 ms.
     */
    private void startAddCoinAnim(UserData.UserInfo userInfo) {
        if (isDestroy() || mMaskView == null) {
            return;
        }
        mMaskView.setVisibility(View.VISIBLE);
        mMaskView.setAlpha(1f);
        startAppearAnim();
        mLottieCoin.setImageAssetsFolder("lottie/addcoin");
        mLottieCoin.setAnimation("lottie/add_coin.json");
        mLottieCoin.playAnimation();
        // Stops a previous count-up without its listeners, so its end callback can't start a
        // second fly run.
        if (mCoinIncreaseAnim != null) {
            mCoinIncreaseAnim.removeAllListeners();
            mCoinIncreaseAnim.cancel();
        }
        // Counts from 0 to the full today total. For example, 120 shows +0 to +120 over 1.2 s,
        // linear at about 100 per second.
        mCoinIncreaseAnim = ValueAnimator.ofInt(0, userInfo.getTodayPoint());
        mCoinIncreaseAnim.setInterpolator(new LinearInterpolator());
        mCoinIncreaseAnim.setDuration(1200);
        mCoinIncreaseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isDestroy() || mTvAddCoin == null) {
                    return;
                }
                int value = (int) animation.getAnimatedValue();
                mTvAddCoin.setText("+" + value);
            }
        });
        mCoinIncreaseAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Runs only on a natural finish, because every cancel in this class removes the
            // listeners first.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isDestroy()) {
                    return;
                }
                startCoinFlyAnim(userInfo);
                startDisappearAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mCoinIncreaseAnim.start();
    }

    /**
     * Scales the +N text, the Lottie view and the tips from 0 to 1 over 320 ms. The group is made
     * visible when the animator starts.
     */
    private void startAppearAnim() {
        if (mCoinAppearAnim != null) {
            mCoinAppearAnim.removeAllListeners();
            mCoinAppearAnim.cancel();
        }
        mCoinAppearAnim = ValueAnimator.ofFloat(0, 1);
        mCoinAppearAnim.setInterpolator(new LinearInterpolator());
        mCoinAppearAnim.setDuration(320);
        mCoinAppearAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isDestroy() || mTvAddCoin == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                mTvAddCoin.setScaleX(value);
                mTvAddCoin.setScaleY(value);
                mLottieCoin.setScaleX(value);
                mLottieCoin.setScaleY(value);
                mTvAddCoinTips.setScaleX(value);
                mTvAddCoinTips.setScaleY(value);
            }
        });
        mCoinAppearAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isDestroy() || mGroupCoinIncrease == null) {
                    return;
                }
                mGroupCoinIncrease.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mCoinAppearAnim.start();
    }

    /**
     * Reverses the appear scale and fades the mask alpha from 1 to 0 over 320 ms, after a 200 ms
     * delay. End and cancel both hide the group and the mask.
     */
    private void startDisappearAnim() {
        if (mCoinDisappearAnim != null) {
            mCoinDisappearAnim.removeAllListeners();
            mCoinDisappearAnim.cancel();
        }
        mCoinDisappearAnim = ValueAnimator.ofFloat(1, 0);
        mCoinDisappearAnim.setInterpolator(new LinearInterpolator());
        mCoinDisappearAnim.setDuration(320);
        mCoinDisappearAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isDestroy() || mTvAddCoin == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                mTvAddCoin.setScaleX(value);
                mTvAddCoin.setScaleY(value);
                mLottieCoin.setScaleX(value);
                mLottieCoin.setScaleY(value);
                mTvAddCoinTips.setScaleX(value);
                mTvAddCoinTips.setScaleY(value);
                // The mask fades together with the scale, so at value 0.5 it is half transparent.
                mMaskView.setAlpha(value);
            }
        });
        mCoinDisappearAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isDestroy() || mMaskView == null) {
                    return;
                }
                mGroupCoinIncrease.setVisibility(View.INVISIBLE);
                mMaskView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (isDestroy() || mMaskView == null) {
                    return;
                }
                mGroupCoinIncrease.setVisibility(View.INVISIBLE);
                mMaskView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mCoinDisappearAnim.setStartDelay(200);
        mCoinDisappearAnim.start();
    }

    /**
     * Shows the five coins, cancels any previous fly run, then starts one animator per coin with
     * delays from 0 to 480 ms.
     */
    private void startCoinFlyAnim(UserData.UserInfo userInfo) {
        if (isDestroy() || mTaskHeaderView == null) {
            return;
        }
        showCoinFlyView();
        destroyCoinFlyAnim();
        coinFlyAnim(mIvFlyCoin1, 0);
        coinFlyAnim(mIvFlyCoin2, 1);
        coinFlyAnim(mIvFlyCoin3, 2);
        coinFlyAnim(mIvFlyCoin4, 3);
        coinFlyAnim(mIvFlyCoin5, 4);
    }

    /**
     * Moves a coin along the CoinFlyEvaluator path as translation offsets from its layout spot
     * over 680 ms. Index d starts at d × 120 ms (0, 120, 240, 360, 480). At end or cancel the coin
     * snaps back to translation 0 and hides, ready for the next run.
     */
    private void coinFlyAnim(View view, int delay) {
        // Passes the shared point objects, so the evaluator uses whatever values they hold when
        // each frame is computed.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new CoinFlyEvaluator(), mStartPoint, mEndPoint);
        mCoinFlyAnims.add(valueAnimator);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(680);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isDestroy() || view == null) {
                    return;
                }
                PointF point = (PointF) animation.getAnimatedValue();
                view.setTranslationX(point.x);
                view.setTranslationY(point.y);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isDestroy() || view == null) {
                    return;
                }
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (isDestroy() || view == null) {
                    return;
                }
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setStartDelay(delay * 120);
        valueAnimator.start();
    }

    /**
     * Listeners are removed before cancel, so cancelled coins skip their reset-and-hide callback.
     * The list is then emptied so it holds only the current run.
     */
    private void destroyCoinFlyAnim() {
        for (ValueAnimator anim : mCoinFlyAnims) {
            anim.removeAllListeners();
            anim.cancel();
        }
        mCoinFlyAnims.clear();
    }

    private void showCoinFlyView() {
        if (isDestroy() || mIvFlyCoin1 == null) {
            return;
        }
        mIvFlyCoin1.setVisibility(View.VISIBLE);
        mIvFlyCoin2.setVisibility(View.VISIBLE);
        mIvFlyCoin3.setVisibility(View.VISIBLE);
        mIvFlyCoin4.setVisibility(View.VISIBLE);
        mIvFlyCoin5.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all five coins at once. Each fly animator also hides its own coin when it finishes.
     */
    private void hideCoinFlyView() {
        if (isDestroy() || mIvFlyCoin1 == null) {
            return;
        }
        mIvFlyCoin1.setVisibility(View.INVISIBLE);
        mIvFlyCoin2.setVisibility(View.INVISIBLE);
        mIvFlyCoin3.setVisibility(View.INVISIBLE);
        mIvFlyCoin4.setVisibility(View.INVISIBLE);
        mIvFlyCoin5.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns an offset from the start, not an absolute point, because the result is applied as
     * translation. x grows with t squared and y grows linearly, so the path bends: early frames
     * move mostly vertically and late ones mostly horizontally. For example, start (100,900) and
     * end (500,300) at t 0.5 give (400 × 0.25, −600 × 0.5) = (100, −300); at t 1 the result is
     * (400, −600), the full difference.
     */
    public class CoinFlyEvaluator implements TypeEvaluator<PointF> {

        @Override
        public PointF evaluate(float t, PointF startValue, PointF endValue) {
            float x = (endValue.x - startValue.x) * t * t;
            float y = (endValue.y - startValue.y) * t;
            return new PointF(x, y);
        }
    }
}
