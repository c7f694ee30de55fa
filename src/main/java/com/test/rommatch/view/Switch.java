/*
 * Draws its state from mChecked and four colours; setChecked and setColor store the new values and
 * invalidate, so the change shows on the next draw.
 */
package com.test.rommatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch that is only drawn: a rounded track with a round thumb at its end.
 */
public class Switch extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    private int mOffBgColor = Color.LTGRAY;
    private int mOnBgColor = Color.GREEN;
    private int mOffThumbColor = Color.WHITE;
    private int mOnThumbColor = Color.WHITE;

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public void setColor(int offBgColor, int onBgColor, int offThumbColor, int onThumbColor) {
        mOffBgColor = offBgColor;
        mOnBgColor = onBgColor;
        mOffThumbColor = offThumbColor;
        mOnThumbColor = onThumbColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // Every size comes from the height: the track's ends are semicircles, and the thumb sits
        // in one of them.
        float radius = height / 2;
        mRect.set(0, 0, getWidth(), height);
        mPaint.setColor(mChecked ? mOnBgColor : mOffBgColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(mChecked ? mOnThumbColor : mOffThumbColor);
        // Off puts the thumb's centre in the left end, on puts it in the right end.
        float cx = mChecked ? getWidth() - radius : radius;
        // The thumb is inset by a tenth of the height: at 40 px high the radius is 20, the thumb
        // radius 16, leaving 4 px of track around it.
        canvas.drawCircle(cx, radius, radius - height / 10, mPaint);
    }
}
