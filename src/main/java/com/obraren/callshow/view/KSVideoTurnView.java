/*
 * Draws a reward progress ring: a filled disc, an arc running clockwise from the top for
 * mProgress, a center label and a turn counter below it. setProgress either jumps straight to a
 * value or animates it linearly with a ValueAnimator; the host forwards onPause and onResume so
 * the animation follows the screen. A listener set through setProgressAnimatorListener is attached
 * to each new animation, so its end callback tells the caller a segment finished. Cancelling a
 * segment strips its listeners first, so an interrupted segment never reports an end.
 */
package com.obraren.callshow.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.base.util.DisplayUtil;

/**
 * 看视频领金币的进度圈：一圈走满领一次，中间显示下次可领的金币，下方显示本轮已领次数
 */
public class KSVideoTurnView extends View {

    private Paint mBgPaint;
    private Paint mProgressPaint;
    private Paint mTextPaint;
    private final RectF mArcRect = new RectF();
    /**
     * 1 draws the full circle; 0.25 draws a quarter arc from the top.
     */
    private float mProgress;//0..1
    private ValueAnimator mProgressAnimator;
    private Animator.AnimatorListener mProgressAnimatorListener;
    /**
     * Also set on a direct jump, so getDuration returns 0 after one.
     */
    private long mDuration;
    private int mTurnCount;
    private int mPoint;
    /**
     * When above zero it is shown in the center label instead of mPoint.
     */
    private int mNextPoint;
    /**
     * Starts true, so the center shows a prompt until setFirst(false) is called.
     */
    private boolean mFirst = true;

    public KSVideoTurnView(Context context) {
        this(context, null);
    }

    public KSVideoTurnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(Color.parseColor("#99000000"));
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(DisplayUtil.dp2px(context, 3));
        mProgressPaint.setColor(Color.parseColor("#FFD526"));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(DisplayUtil.dp2px(context, 11));
    }

    public void setProgressAnimatorListener(Animator.AnimatorListener listener) {
        mProgressAnimatorListener = listener;
    }

    /**
     * 在 duration 毫秒内把进度走到 progress；duration 为 0 时直接设置，不回调监听
     */
    public void setProgress(float progress, long duration, int turnCount) {
        // Not redrawn here; both branches below invalidate.
        mTurnCount = turnCount;
        // Cancelled first so two animations never both write mProgress.
        cancelAnimator();
        mDuration = duration;
        if (duration <= 0) {
            mProgress = progress;
            invalidate();
            return;
        }
        // Starts from the current value, so a new segment continues from where the last one
        // stopped, for example 0.4 to 1.0.
        mProgressAnimator = ValueAnimator.ofFloat(mProgress, progress);
        mProgressAnimator.setInterpolator(new LinearInterpolator());
        mProgressAnimator.setDuration(duration);
        mProgressAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        // The listener must be set before setProgress to apply to this animation.
        if (mProgressAnimatorListener != null) {
            mProgressAnimator.addListener(mProgressAnimatorListener);
        }
        mProgressAnimator.start();
    }

    /**
     * 正在走的进度已走过的毫秒数，没有进行中的动画时为 0
     */
    public long getCurrentPlayTime() {
        // isStarted stays true while the animator is paused, so the elapsed time is still returned
        // during onPause.
        return mProgressAnimator != null && mProgressAnimator.isStarted() ? mProgressAnimator.getCurrentPlayTime() : 0;
    }

    /**
     * 最近一次进度动画的时长
     */
    public long getDuration() {
        return mDuration;
    }

    public void setPoint(int point) {
        mPoint = point;
        invalidate();
    }

    public void setNextPoint(int nextPoint) {
        mNextPoint = nextPoint;
        invalidate();
    }

    public void setTurnCount(int turnCount) {
        mTurnCount = turnCount;
        invalidate();
    }

    /**
     * true 时还没领过金币，中间显示提示文字
     */
    public void setFirst(boolean first) {
        mFirst = first;
        invalidate();
    }

    public void onResume() {
        // Only a paused animator is resumed, so calling this without an earlier pause does
        // nothing.
        if (mProgressAnimator != null && mProgressAnimator.isPaused()) {
            mProgressAnimator.resume();
        }
    }

    public void onPause() {
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.pause();
        }
    }

    /**
     * 取消旧动画时先去掉监听，被打断的一段不算走完
     */
    private void cancelAnimator() {
        if (mProgressAnimator != null) {
            mProgressAnimator.removeAllListeners();
            mProgressAnimator.removeAllUpdateListeners();
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops update callbacks from invalidating a view that is no longer attached.
        cancelAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mProgressPaint.getStrokeWidth();
        // Taking the shorter side keeps the disc inside a non-square view.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mBgPaint);
        // The arc is inset by a full stroke width while its stroke extends half a width each way.
        // Example: a 100px view with a 9px stroke has radius 50, arc radius 41 and stroke outer
        // edge at 45.5.
        mArcRect.set(getWidth() / 2f - radius + stroke, getHeight() / 2f - radius + stroke,
                getWidth() / 2f + radius - stroke, getHeight() / 2f + radius - stroke);
        // -90 degrees is the top of the circle; the sweep is 360 times mProgress, so 0.5 sweeps
        // 180 degrees clockwise.
        canvas.drawArc(mArcRect, -90, 360 * mProgress, false, mProgressPaint);
        // Example: with mNextPoint 0 and mPoint 30 the label is "+30".
        String text = mFirst ? "领金币" : "+" + (mNextPoint > 0 ? mNextPoint : mPoint);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, mTextPaint);
        // drawText places the baseline at y, so this line sits 1.2 text sizes below the first
        // line's baseline at the center.
        canvas.drawText(mTurnCount + "/" + ConfigManager.TOTAL_TURN, getWidth() / 2f,
                getHeight() / 2f + mTextPaint.getTextSize() * 1.2f, mTextPaint);
    }
}
