/*
 * Shows a loading overlay made of a rotating circle image and a title line, inflated from the
 * loading_view layout. show sets the title, makes the view and title visible and starts the spin.
 * hide sets both to GONE and cancels the spin. The rotation animator is built on the first start
 * and kept in a field, so later starts reuse it.
 */
package com.obraren.callshow.base.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obraren.callshow.base.R;

public class LoadingView extends FrameLayout{

    /**
     * Created lazily by start and kept afterwards. stop only cancels it, so a later start plays
     * the same animator again from 0 degrees.
     */
    private ObjectAnimator mAnimatorCircle;
    private ImageView mIvCircle;
    private TextView mTvTitle;

    public LoadingView(@NonNull Context context) {
        super(context);
        init();
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflated with a null parent and then added, so the root's XML layout params are not used
        // and the FrameLayout gives the child its default MATCH_PARENT params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_view, null);
        addView(view);

        // Looked up after addView because findViewById searches this view's children. Both ids
        // must exist in the layout, or show and start will work on null.
        mIvCircle = findViewById(R.id.iv_circle);
        mTvTitle = findViewById(R.id.tv_title);
    }

    public void start(){
        if(mAnimatorCircle == null){
            // One full turn every 1600 ms at constant speed, restarting at 0 each cycle without
            // end, until stop cancels it.
            mAnimatorCircle = ObjectAnimator.ofFloat(mIvCircle, "rotation", 0f, 360f);
            mAnimatorCircle.setInterpolator(new LinearInterpolator());
            mAnimatorCircle.setRepeatCount(ValueAnimator.INFINITE);
            mAnimatorCircle.setRepeatMode(ValueAnimator.RESTART);
            mAnimatorCircle.setDuration(1600);
        }

        mAnimatorCircle.start();
    }

    public void stop(){
        if(mAnimatorCircle != null){
            mAnimatorCircle.cancel();
        }
    }

    public void show(String title){
        setVisibility(VISIBLE);
        mTvTitle.setVisibility(VISIBLE);
        mTvTitle.setText(title);
        start();
    }

    public void hide(){
        setVisibility(GONE);
        mTvTitle.setVisibility(GONE);
        stop();
    }

}
