/*
 * Header of the task center screen: it shows the step count, the coin balance with its yuan
 * equivalent, up to three coin task entries, and a seven-column sign-in grid with a gift icon. The
 * host pushes data in through updateCoinMenuData and updateSignInfo. The second of these picks one
 * of three prompts: a withdraw label, a countdown, or a shaking gift that invites sign-in. Taps on
 * the registered ids and on grid items become calls on OnTaskHeaderClickListener, after reading
 * the stored mCoinMenuData or mSignStateInfo, so taps before the first update do nothing.
 * Animators and the countdown are stopped when the view leaves the window.
 */
package com.obraren.callshow.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.SignAdapter;
import com.obraren.callshow.base.base.BaseConstraintLayout;
import com.obraren.callshow.base.util.DisplayUtil;
import com.obraren.callshow.base.util.MathUtil;
import com.obraren.callshow.bean.CoinMenuData;
import com.obraren.callshow.bean.SignStateData;
import com.obraren.callshow.bean.UserData;
import com.obraren.callshow.util.CountDownHelper;
import com.obraren.callshow.util.SensorDataUtil;
import com.obraren.callshow.view.dialog.SignItemDecoration;

import java.util.List;

/**
 * 任务中心header view
 */
public class TaskHeaderView extends BaseConstraintLayout implements BaseQuickAdapter.OnItemClickListener {

    private TextView mTvStep;
    private TextView mTvMyCoin;
    private TextView mTvExchange;

    private TextView mBtnGetcoin;

    private View mMenuCoin1;
    private TextView mTvMenuCoin1;
    private TextView mTvMenuCoinName1;
    private View mMenuCoin2;
    private TextView mTvMenuCoin2;
    private TextView mTvMenuCoinName2;
    private View mMenuCoin3;
    private TextView mTvMenuCoin3;
    private TextView mTvMenuCoinName3;

    private ImageView ivSignGift;
    private TextView tvTaskSignIn;
    private RecyclerView rvTaskSignIn;
    private SignAdapter mSignAdapter;
    /**
     * Last state passed to updateSignInfo; it is null until then, and every sign-in tap path
     * returns early while it is null.
     */
    private SignStateData.SignStateInfo mSignStateInfo;

    private OnTaskHeaderClickListener mClickListener;

    private ValueAnimator mAddCoinAnim;
    private ObjectAnimator mObjectAnimator; //摇晃动画
    private UserData.UserInfo mUserInfo;
    /**
     * Only one countdown runs at a time: each new sign state, and each new countdown, first calls
     * onDestroy on this helper.
     */
    private CountDownHelper mCountDownHelper = new CountDownHelper();
    private ValueAnimator mMenuCoinAnimator;
    /**
     * Last data from updateCoinMenuData, read again on a tap so the tap maps to the same list the
     * slots were filled from.
     */
    private CoinMenuData.Data mCoinMenuData;

    public TaskHeaderView(Context context) {
        super(context);
    }

    public TaskHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_task_header;
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        mTvStep = findViewById(R.id.tv_today_step);
        mTvMyCoin = findViewById(R.id.tv_my_coin);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "DIN Alternate Bold.ttf");
        mTvStep.setTypeface(typeface);
        mTvMyCoin.setTypeface(typeface);

        mTvExchange = findViewById(R.id.tv_exchange);
        mBtnGetcoin = findViewById(R.id.btn_getcoin);

        mMenuCoin1 = findViewById(R.id.menu_coin1);
        mMenuCoin2 = findViewById(R.id.menu_coin2);
        mMenuCoin3 = findViewById(R.id.menu_coin3);
        mTvMenuCoin1 = findViewById(R.id.tv_menu_coin1);
        mTvMenuCoinName1 = findViewById(R.id.tv_menu_coin_name1);
        mTvMenuCoin2 = findViewById(R.id.tv_menu_coin2);
        mTvMenuCoinName2 = findViewById(R.id.tv_menu_coin_name2);
        mTvMenuCoin3 = findViewById(R.id.tv_menu_coin3);
        mTvMenuCoinName3 = findViewById(R.id.tv_menu_coin_name3);

        tvTaskSignIn = findViewById(R.id.tv_task_signin);
        ivSignGift = findViewById(R.id.iv_sign_gift);
        rvTaskSignIn = findViewById(R.id.rv_task_signin);
        // Seven columns lay the sign-in days out seven items to a row.
        rvTaskSignIn.setLayoutManager(new GridLayoutManager(getContext(), 7));
        rvTaskSignIn.addItemDecoration(new SignItemDecoration());
        // The adapter starts with no data; updateSignInfo supplies it later through
        // setSignStateInfo.
        mSignAdapter = SignAdapter.newInstance(null);
        mSignAdapter.setOnItemClickListener(this);
        rvTaskSignIn.setAdapter(mSignAdapter);

        // These ids are the ones onClick switches over; the container, the label and the gift icon
        // all lead to the same sign-in branch.
        setOnClickListener(R.id.cl_task_signin);
        setOnClickListener(R.id.tv_task_signin);
        setOnClickListener(R.id.iv_sign_gift);
        setOnClickListener(R.id.btn_getcoin);
        setOnClickListener(R.id.menu_coin1);
        setOnClickListener(R.id.menu_coin2);
        setOnClickListener(R.id.menu_coin3);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAddCoinAnim != null) {
            mAddCoinAnim.removeAllListeners();
            mAddCoinAnim.cancel();
        }
        // Stopping the shake, the countdown and the endless coin loop here keeps their callbacks
        // from touching the header once it is off the window.
        stopShakeAnimation();
        mCountDownHelper.onDestroy();
        if (mMenuCoinAnimator != null) {
            mMenuCoinAnimator.removeAllListeners();
            mMenuCoinAnimator.cancel();
        }
    }

    /**
     * 启动金币上下飘动动画
     */
    private void startMenuCoinAnim() {
        // The animator is built once and reused, and later calls only restart it, so repeated data
        // updates do not stack update listeners.
        if (mMenuCoinAnimator == null) {
            // Keyframes 0, -5dp, 0, +5dp, 0 make the coin labels rise, return, sink and return in
            // each 2-second cycle; a negative translationY moves a view up.
            mMenuCoinAnimator = ValueAnimator.ofFloat(0f, -DisplayUtil.dp2px(getContext(), 5),
                    0f, DisplayUtil.dp2px(getContext(), 5),
                    0f);
            mMenuCoinAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mMenuCoinAnimator.setDuration(2 * 1000);
            mMenuCoinAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mMenuCoinAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mMenuCoinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // All three labels share one offset, including labels whose slot is GONE, so
                    // they move in step.
                    mTvMenuCoin1.setTranslationY(value);
                    mTvMenuCoin2.setTranslationY(value);
                    mTvMenuCoin3.setTranslationY(value);
                }
            });
        }
        mMenuCoinAnimator.start();
    }

    /**
     * 启动摇晃动画
     */
    private void startShakeAnimation(ImageView ivGift) {
        // Stopping first drops any running shake, and that also nulls mObjectAnimator, so the
        // check below rebuilds the animator against the ivGift passed in now.
        stopShakeAnimation();
        // Eleven keyframes, 0.1 apart, swing the rotation between -40 and +40 degrees and settle
        // back at 0; over 1500 ms each step takes 150 ms.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0, 0),
                Keyframe.ofFloat(0.1f, -40),
                Keyframe.ofFloat(0.2f, 40),
                Keyframe.ofFloat(0.3f, -40),
                Keyframe.ofFloat(0.4f, 40),
                Keyframe.ofFloat(0.5f, -40),
                Keyframe.ofFloat(0.6f, 40),
                Keyframe.ofFloat(0.7f, -40),
                Keyframe.ofFloat(0.8f, 40),
                Keyframe.ofFloat(0.9f, -40),
                Keyframe.ofFloat(1f, 0));
        if (mObjectAnimator == null) {
            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(ivGift, pvh);
            mObjectAnimator.setDuration(1500L);
            mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        mObjectAnimator.start();
    }

    /**
     * 停止摇晃动画
     */
    private void stopShakeAnimation() {
        // Only a started animator is torn down and nulled; an unstarted one is kept and reused by
        // the next startShakeAnimation. end() puts the gift at the final keyframe, rotation 0,
        // before it is cancelled.
        if (mObjectAnimator != null && mObjectAnimator.isStarted()) {
            mObjectAnimator.end();
            mObjectAnimator.cancel();
            mObjectAnimator.removeAllListeners();
            mObjectAnimator = null;
        }
    }

    /**
     * 更新顶部菜单数据
     */
    public void updateCoinMenuData(CoinMenuData.Data data) {
        if (data == null) {
            return;
        }
        // The data is stored before the views are filled, so the tap handlers can read it.
        mCoinMenuData = data;
        mTvStep.setText(String.valueOf(mCoinMenuData.getUserStep()));
        mTvMyCoin.setText(String.valueOf(mCoinMenuData.getUserCoin()));
        // 10000 coins count as one yuan: 25000 coins gives 2.5, which formatDouble formats to two
        // places and which is shown after the approximate sign.
        mTvExchange.setText("≈" + MathUtil.formatDouble(mCoinMenuData.getUserCoin() / 10000d, 2) + "元");

        // All three slots are hidden first so a shorter list leaves no old entry on screen; with a
        // null or empty list they stay hidden and the bobbing is not started.
        mMenuCoin1.setVisibility(View.GONE);
        mMenuCoin2.setVisibility(View.GONE);
        mMenuCoin3.setVisibility(View.GONE);
        List<CoinMenuData.CoinMenuInfo> taskDtoList = mCoinMenuData.getUserCoinTaskDtos();
        if (taskDtoList == null || taskDtoList.isEmpty()) {
            return;
        }
        // Only the first three tasks get a slot; later entries are ignored here.
        for (int i = 0; i < taskDtoList.size(); i++) {
            CoinMenuData.CoinMenuInfo info = taskDtoList.get(i);
            if (i == 0) {
                mMenuCoin1.setVisibility(View.VISIBLE);
                mTvMenuCoin1.setText(info.getReward());
                mTvMenuCoinName1.setText(info.getName());
            } else if (i == 1) {
                mMenuCoin2.setVisibility(View.VISIBLE);
                mTvMenuCoin2.setText(info.getReward());
                mTvMenuCoinName2.setText(info.getName());
            } else if (i == 2) {
                mMenuCoin3.setVisibility(View.VISIBLE);
                mTvMenuCoin3.setText(info.getReward());
                mTvMenuCoinName3.setText(info.getName());
            }
        }
        startMenuCoinAnim();
    }

    /**
     * 更新签到信息
     */
    public void updateSignInfo(SignStateData.SignStateInfo info) {
        if (info == null) {
            return;
        }
        mSignStateInfo = info;
        // The adapter gets the new state first, and any running countdown is stopped so an old
        // timer cannot overwrite the label chosen below.
        mSignAdapter.setSignStateInfo(mSignStateInfo);
        mCountDownHelper.onDestroy();
        // Three states are checked in order: if no sign-in is available, the label offers
        // withdrawal; if a wait is pending, the countdown starts and writes the label itself;
        // otherwise sign-in is open and the gift shakes.
        if (!mSignStateInfo.canSign()) {
            tvTaskSignIn.setText("立即提现");
            stopShakeAnimation();
        } else if (mSignStateInfo.isWaiting()) {
            handleCountdown();
            stopShakeAnimation();
        } else {
            tvTaskSignIn.setText("立即签到");
            startShakeAnimation(ivSignGift);
        }
    }

    /**
     * 处理签到倒计时
     */
    private void handleCountdown() {
        mCountDownHelper.onDestroy();
        // Multiplying the seconds by 1000L computes the product as a long, in milliseconds.
        mCountDownHelper.start(mSignStateInfo.getNextSignSeconds() * 1000L, new CountDownHelper.OnCountDownCallBack() {
            @Override
            public void onProcess(int day, int h, int m, int s) {
                // Only minutes and seconds are shown, each formatted to two places; the day and
                // hour values passed in are not displayed.
                tvTaskSignIn.setText(MathUtil.formatLong(m, 2) + ":" + MathUtil.formatLong(s, 2));
            }

            @Override
            public void onFinish() {
                // The end of the wait is passed to the listener; the label is not changed here.
                if (mClickListener != null) {
                    mClickListener.onCountDownFinish();
                }
            }
        });
    }

    public void setClickListener(OnTaskHeaderClickListener listener) {
        mClickListener = listener;
    }

    /**
     * 当前签到日是否已看视频
     */
    private boolean isVideoAdToday() {
        // Reads today's entry from the sign list and treats state 1 as the video already watched;
        // a missing state or list gives false.
        if (mSignStateInfo != null && mSignStateInfo.getSignList() != null) {
            SignStateData.SignItem signItem = mSignStateInfo.getSignList().get(getTodayPosition());
            if (signItem != null)
                return signItem.getState() == 1;
        }
        return false;
    }

    /**
     * 获取当前可签到的ItemPosition
     */
    private int getTodayPosition() {
        // signDays counts completed days, so today's index depends on whether today is among them:
        // with 3 days signed, it is 2 after signing today and 3 before.
        if (mSignStateInfo.isSignToday()) {
            return mSignStateInfo.getSignDays() - 1;
        } else {
            return mSignStateInfo.getSignDays();
        }
    }

    /**
     * 自适应字体大小
     */
    private void setAutoSizeText(TextView tv, int minSize, int maxSize) {
        // Turns on uniform auto-sizing with 1 sp steps between minSize and maxSize.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * 处理图标菜单点击
     */
    private void handleMenuCoinClick(int position) {
        if (mCoinMenuData != null) {
            List<CoinMenuData.CoinMenuInfo> taskDtoList = mCoinMenuData.getUserCoinTaskDtos();
            // The size check keeps a tap that has no matching task from reaching the listener.
            if (taskDtoList != null && taskDtoList.size() > position) {
                CoinMenuData.CoinMenuInfo info = taskDtoList.get(position);
                if (mClickListener != null) {
                    mClickListener.onCoinMenuClick(info);
                }
            }
        }
    }

    /**
     * 处理领取金币按钮点击
     */
    private void handleGetcoinClick() {
        if (mCoinMenuData != null) {
            List<CoinMenuData.CoinMenuInfo> taskDtoList = mCoinMenuData.getUserCoinTaskDtos();
            if (taskDtoList != null && !taskDtoList.isEmpty()) {
                // The first task flagged as coin type is chosen, and index 0 is used if none is; a
                // list whose third item is the coin task sends index 2.
                int coinIndex = 0;
                for (int i = 0; i < taskDtoList.size(); i++) {
                    CoinMenuData.CoinMenuInfo info = taskDtoList.get(i);
                    if (info.isCoinType()) {
                        coinIndex = i;
                        break;
                    }
                }
                handleMenuCoinClick(coinIndex);
            }
        }
    }

    @Override
    public void onClick(int id) {
        switch (id) {
            case R.id.btn_getcoin:
                handleGetcoinClick();
                // Tracking runs after the handler even when no task was found.
                SensorDataUtil.trackClicked("任务中心", "领取金币按钮", "");
                break;
            case R.id.cl_task_signin:
            case R.id.iv_sign_gift:
            case R.id.tv_task_signin:
                // Returning here also skips the sign-in tracking at the end of the method.
                if (mSignStateInfo == null) {
                    return;
                }
                // This follows the same split as updateSignInfo: no sign-in available goes to
                // onExchangeGoldCoin, otherwise to onSignIn, even while a countdown is waiting.
                if (!mSignStateInfo.canSign()) {
                    if (mClickListener != null) {
                        mClickListener.onExchangeGoldCoin();
                    }
                } else {
                    if (mClickListener != null) {
                        mClickListener.onSignIn();
                    }
                }
                break;
            case R.id.menu_coin1:
                handleMenuCoinClick(0);
                SensorDataUtil.trackClicked("任务中心", "领金币入口", "");
                break;
            case R.id.menu_coin2:
                handleMenuCoinClick(1);
                SensorDataUtil.trackClicked("任务中心", "领金币入口", "");
                break;
            case R.id.menu_coin3:
                handleMenuCoinClick(2);
                SensorDataUtil.trackClicked("任务中心", "领金币入口", "");
                break;
            default:
                break;
        }
        // Only the label and the gift are tracked as the sign-in box; a tap on the container is
        // not.
        if (id == R.id.tv_task_signin || id == R.id.iv_sign_gift) {
            SensorDataUtil.trackClicked("任务中心", "签到宝箱", "");
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (mSignStateInfo == null) {
            return;
        }
        // The tapped position is not used: if today is signed but its video is not watched, any
        // grid tap offers the video; otherwise the tap acts like a tap on the sign-in header.
        if (mSignStateInfo.isSignToday() && !isVideoAdToday()) {
            if (mClickListener != null) {
                mClickListener.onWatchVideoAd();
            }
        } else {
            if (!mSignStateInfo.canSign()) {
                if (mClickListener != null) {
                    mClickListener.onExchangeGoldCoin();
                }
            } else {
                if (mClickListener != null) {
                    mClickListener.onSignIn();
                }
            }
        }
    }

    /**
     * Callbacks the header raises; it performs none of these actions itself, and each call is
     * skipped when no listener is set.
     */
    public interface OnTaskHeaderClickListener {
        void onCoinMenuClick(CoinMenuData.CoinMenuInfo info);

        void onSignIn();

        void onWatchVideoAd();

        void onExchangeGoldCoin();

        void onCountDownFinish();
    }
}
