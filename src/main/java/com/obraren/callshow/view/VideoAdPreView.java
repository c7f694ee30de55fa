/*
 * Overlay shown after a rewarded video. show(coin) writes the coin total with its yuan equivalent,
 * makes the view visible and spins the background image; hide() makes the view gone and cancels
 * the spin. The spin animator is created on the first show and reused after that, and it is also
 * cancelled when the view leaves the window.
 */
package com.obraren.callshow.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseConstraintLayout;
import com.obraren.callshow.base.util.MathUtil;

/**
 * 观看激励视频结束预览动画
 */
public class VideoAdPreView extends BaseConstraintLayout {

    private ImageView mIvCircle;
    private TextView mTvAddCoin;
    private TextView mTvMyCoin;
    private ObjectAnimator mAnimator;

    public VideoAdPreView(Context context) {
        super(context);
    }

    public VideoAdPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoAdPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_ad_pre_view;
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        initView();
    }

    private void initView() {
        mIvCircle = findViewById(R.id.bg_1);
        mTvAddCoin = findViewById(R.id.tv_add_coin);
        mTvMyCoin = findViewById(R.id.tv_my_coin);
        mTvAddCoin.setText("恭喜获得金币奖励");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // Cancelling on detach stops the endless rotation from running on a view that is no
            // longer in a window.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
    }

    public void show(int coin) {
        // The coin count is followed by the approximate sign and the count divided by 10000 in
        // yuan; 500 coins gives 0.05, which formatDouble formats to two places.
        mTvMyCoin.setText(coin + "\u2248" + MathUtil.formatDouble(coin / 10000d, 2) + "元");
        setVisibility(View.VISIBLE);
        startAnim();
    }

    public void hide() {
        setVisibility(View.GONE);
        stopAnim();
    }

    @Override
    public void onClick(int id) {
    }

    private void startAnim() {
        if (mAnimator == null) {
            // One full turn per second, repeated until cancelled; cancel leaves the image at
            // whatever angle it reached, and the next start begins again at 0.
            mAnimator = ObjectAnimator.ofFloat(mIvCircle, "rotation", 0f, 360f);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration(1000);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        mAnimator.start();
    }

    private void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
