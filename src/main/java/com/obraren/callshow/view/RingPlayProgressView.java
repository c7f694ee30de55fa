/*
 * Draws a circular playback progress ring: a white disc with a light gray rim, and an orange arc
 * over it that grows clockwise from the top. start(duration) builds a linear ValueAnimator whose
 * updates write mSweepAngle and call invalidate. onDraw then paints the background and the arc
 * from that field. Attaching to or leaving a window resumes or pauses the current animator, and
 * the host can also call onResume and onPause directly.
 */
package com.obraren.callshow.view;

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

import com.obraren.callshow.base.util.DisplayUtil;

/**
 * 正在播放视频的进度条
 */
public class RingPlayProgressView extends View {

    private Paint mBgPaint;
    private Paint mProgressPaint;
    private float mSweepAngle = 0;//圆弧扫过角度
    private float mStartAngle = 0;//起始角度
    /**
     * Field initializers run after the super constructor, so getContext() is already set here;
     * init gives the progress paint the same 2dp width.
     */
    private float mStrokeWidth = DisplayUtil.dp2px(getContext(), 2);//弧线宽度
    private ValueAnimator mProgressAnimator;

    public RingPlayProgressView(Context context) {
        super(context);
        init();
    }

    public RingPlayProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RingPlayProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setDither(true);

        mProgressPaint = new Paint();
        //抗锯齿
        mProgressPaint.setAntiAlias(true);
        //防抖
        mProgressPaint.setDither(true);
        //设置画笔的样式，为FILL：实心，FILL_OR_STROKE：实心和空心，STROKE：空心
        mProgressPaint.setStyle(Paint.Style.STROKE);
        //设置画笔笔刷类型，有Cap.ROUND(或圆形)  Cap.SQUARE(方形)
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        //设置空心边框的宽度，即边框的宽度
        mProgressPaint.setStrokeWidth(DisplayUtil.dp2px(getContext(), 2));
        mProgressPaint.setColor(Color.parseColor("#F26742"));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
    }

    //绘制背景
    private void drawBackground(Canvas canvas) {
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(Color.parseColor("#ffffff"));
        int width = getWidth();
        int height = getHeight();
        // The disc uses the shorter side so it fits the view; a 100x80 view gets radius 40
        // centered at (50, 40).
        int radius = width <= height ? width / 2 : height / 2;
        canvas.drawCircle(width / 2, height / 2, radius, mBgPaint);

        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mBgPaint.setStrokeWidth(mStrokeWidth);
        mBgPaint.setColor(Color.parseColor("#E6E6E6"));
        // A stroke straddles its path, so pulling the rim in by half the stroke keeps the whole
        // stroke inside the disc.
        canvas.drawCircle(width / 2, height / 2, radius - mStrokeWidth / 2, mBgPaint);

    }

    //绘制进度条
    private void drawProgress(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Insetting by half the stroke keeps the arc's rounded stroke from being clipped at the
        // view edges. The rect spans the full width and height, so the arc lines up with the rim
        // only when the view is square.
        RectF rect = new RectF(mStrokeWidth / 2, mStrokeWidth / 2, width - mStrokeWidth / 2,
                height - mStrokeWidth / 2);
        // Rotating by -90 moves angle 0 from three o'clock to twelve, so the sweep starts at the
        // top; this happens after drawBackground, so only the arc is turned.
        canvas.rotate(-90, width / 2, height / 2);
        canvas.drawArc(rect, mStartAngle, mSweepAngle, false, mProgressPaint);
    }

    // The lap pauses while the view is off the window, so a closed screen is not kept by it.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPause();
    }

    public void onResume() {
        if (mProgressAnimator != null) {
            mProgressAnimator.resume();
        }
    }

    public void onPause() {
        if (mProgressAnimator != null) {
            mProgressAnimator.pause();
        }
    }

    //开启动画
    public void start(long duration) {
        // Cancelling any earlier animator leaves a single run writing mSweepAngle.
        if (mProgressAnimator != null) {
            mProgressAnimator.removeAllListeners();
            mProgressAnimator.cancel();
        }

        // mStartAngle stays 0 in this class, so the sweep runs from 0 to 360; with duration 10000
        // ms and the linear interpolator, the arc is 180 degrees at 5000 ms.
        mProgressAnimator = ValueAnimator.ofFloat(mStartAngle, 360);
        mProgressAnimator.setInterpolator(new LinearInterpolator());// 匀速
        mProgressAnimator.setDuration(duration);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mProgressAnimator.start();
    }
}
