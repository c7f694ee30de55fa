/*
 * Plays a looping demo of a finger switching this app's permissions on a settings-like screen.
 * onCreate fills the two tip lines, coloring parts of them with the style's title color, and shows
 * the app name and icon. It sets four switches to the demo's first frame and then calls
 * startAnimation. That method builds an AnimatorSet once; when the set ends, its listener chains
 * the move animators through playAnim, flips one switch per step, resets the screen and restarts
 * the set. onDestroy clears the shared Handler and cancels every animator so that the loop stops.
 */
package com.test.rommatch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.net.util.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.test.rommatch.R;
import com.test.rommatch.manager.StyleManager;
import com.test.rommatch.util.SizeUtils;
import com.test.rommatch.util.ToastUtils;
import com.test.rommatch.view.Switch;

import java.util.ArrayList;
import java.util.List;

public class PermissionHwGuideActivity extends AppCompatActivity {
    Switch mSwitch1;
    Switch mSwitch2;
    Switch mSwitch3;
    Switch mSwitch4;
    ImageView mGuideFinger;
    AnimatorSet mAnimatorSet;
    /**
     * Holds each ObjectAnimator built in startAnimation so that removeAnimList can cancel it;
     * seven are added, below the initial capacity of 10.
     */
    private List<ObjectAnimator> animatorList = new ArrayList<>(10);
    /**
     * Bound to the looper of the thread that builds the activity; it carries the playAnim delays
     * and the reset and restart posts, and onDestroy empties it.
     */
    Handler mHandler = new Handler();
    private TextView tipsTv1;
    private TextView tipsTv2;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller whose context is not an Activity start this screen.
     */
    public static void startPermissionGuideActivity(Context context) {
        Intent intent = new Intent(context, PermissionHwGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_hw_guide);
        String appName = AppUtils.getAppName(getApplicationContext(), getPackageName());
        Drawable appIcon = AppUtils.getAppIcon(getApplicationContext(), getPackageName());

        tipsTv1 = findViewById(R.id.tips_tv1);
        // The brackets mark the app name, and the span covers only the text between them. With an
        // app name of "Foo", 【 is at index 6 and 】 at 10, so indexes 7 to 10 (exclusive) color
        // "Foo".
        String tips1 = "第一步：关闭【" + appName + "】开关";
        int startTipIndex = tips1.indexOf("【");
        int endTipIndex = tips1.indexOf("】");
        if (startTipIndex >= 0 && endTipIndex >= 0){
            SpannableString spannableString = new SpannableString(tips1);
            spannableString.setSpan(new ForegroundColorSpan(StyleManager.getPermissionListTitleColor(AutoPermissionHelper.getInstance().getStyle())), startTipIndex + 1, endTipIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tipsTv1.setText(spannableString);
        } else {
            tipsTv1.setText(tips1);
        }

        tipsTv2 = findViewById(R.id.tips_tv2);
        String tips2 = "第二步：打开以下3项权限";
        SpannableString spannableString = new SpannableString(tips2);
        // Indexes 8 to 9 color only the character at index 8, the digit "3", counting 第0 一1 步2 ：3
        // 打4 开5 以6 下7; if this text changes, these numbers must change with it.
        spannableString.setSpan(new ForegroundColorSpan(StyleManager.getPermissionListTitleColor(AutoPermissionHelper.getInstance().getStyle())), 8, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsTv2.setText(spannableString);

        TextView tvAppName = findViewById(R.id.tv_app_name);
        ImageView ivAppIcon = findViewById(R.id.iv_app_icon);
        tvAppName.setText(appName);
        ivAppIcon.setImageDrawable(appIcon);
        mGuideFinger = findViewById(R.id.guide_finger);

        // The first switch starts on because the demo's first step turns it off; the other three
        // start off and are turned on one per step.
        mSwitch1 = findViewById(R.id.switch_btn_1);
        mSwitch1.setChecked(true);
        mSwitch1.setColor(Color.parseColor("#EFC1DB"), Color.parseColor("#EB23A1"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
        mSwitch2 = findViewById(R.id.switch_btn_2);
        mSwitch2.setChecked(false);
        mSwitch2.setColor(Color.parseColor("#EFC1DB"), Color.parseColor("#EB23A1"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
        mSwitch3 = findViewById(R.id.switch_btn_3);
        mSwitch3.setChecked(false);
        mSwitch3.setColor(Color.parseColor("#EFC1DB"), Color.parseColor("#EB23A1"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
        mSwitch4 = findViewById(R.id.switch_btn_4);
        mSwitch4.setChecked(false);
        mSwitch4.setColor(Color.parseColor("#EFC1DB"), Color.parseColor("#EB23A1"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));

        startAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending runnable, including queued playAnim steps and the reset
        // and restart posts, which would otherwise still run after destroy.
        mHandler.removeCallbacksAndMessages(null);
        removeAnimList();
    }

    private void startAnimation() {

        // Moves the finger back to its origin before the set plays.
        mGuideFinger.setTranslationX(0);
        mGuideFinger.setTranslationY(0);

        // The set and its animators are built only on the first call; later restarts call start on
        // the same set, whose listener keeps the local animators below.
        if (mAnimatorSet == null) {
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setInterpolator(new LinearInterpolator());

            // Rise runs from 10dp below to 0 while the slide-in runs from 100dp to the left to 0;
            // both last 600 ms.
            ObjectAnimator fingerRiseAnimator = ObjectAnimator.ofFloat(mGuideFinger, "translationY", SizeUtils.dp2px(10), 0);
            fingerRiseAnimator.setDuration(600);
            animatorList.add(fingerRiseAnimator);

            ObjectAnimator fingerSlideInAnimator = ObjectAnimator.ofFloat(mGuideFinger, "translationX", -SizeUtils.dp2px(100), 0);
            fingerSlideInAnimator.setDuration(600);
            animatorList.add(fingerSlideInAnimator);

            // Step one moves from 0 to 142dp, while step two starts at 138dp, so the finger jumps
            // back 4dp. Later steps start exactly where the one before ended, at 182dp and 227dp.
            ObjectAnimator fingerMoveAnimator1 = ObjectAnimator.ofFloat(mGuideFinger, "translationY", 0, SizeUtils.dp2px(142));
            fingerMoveAnimator1.setDuration(1000);
            animatorList.add(fingerMoveAnimator1);

            ObjectAnimator fingerMoveAnimator2 = ObjectAnimator.ofFloat(mGuideFinger, "translationY", SizeUtils.dp2px(138), SizeUtils.dp2px(182));
            fingerMoveAnimator2.setDuration(500);
            animatorList.add(fingerMoveAnimator2);

            ObjectAnimator fingerMoveAnimator3 = ObjectAnimator.ofFloat(mGuideFinger, "translationY", SizeUtils.dp2px(182), SizeUtils.dp2px(227));
            fingerMoveAnimator3.setDuration(500);
            animatorList.add(fingerMoveAnimator3);

            ObjectAnimator fingerMoveAnimator4 = ObjectAnimator.ofFloat(mGuideFinger, "translationY", SizeUtils.dp2px(227), SizeUtils.dp2px(274));
            fingerMoveAnimator4.setDuration(500);
            animatorList.add(fingerMoveAnimator4);

            ObjectAnimator fingerSlideOutAnimator = ObjectAnimator.ofFloat(mGuideFinger, "translationX", 0, -SizeUtils.dp2px(100));
            fingerSlideOutAnimator.setDuration(500);
            animatorList.add(fingerSlideOutAnimator);

            // Only the rise and the slide-in belong to the set, so the set ends after 600 ms. The
            // down moves and the slide-out are started by hand from the end listener.
            mAnimatorSet.play(fingerRiseAnimator).with(fingerSlideInAnimator);
            // The finger walks down the list, turning on one switch per step, then the demo resets
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mGuideFinger.setVisibility(View.VISIBLE);
                    Log.e("PermissionHwGuideAct", "onAnimationStart: mAnimatorSet");
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    Log.e("PermissionHwGuideAct", "onAnimationEnd: mAnimatorSet");
                    // Each step runs as follows: the set ends, switch 1 turns off, and 200 ms
                    // later move 1 runs for 1000 ms. Switch 2 then turns on and move 2 runs for
                    // 500 ms. After that switch 3 turns on and move 3 runs, then switch 4 turns
                    // on.
                    mSwitch1.setChecked(false);
                    playAnim(fingerMoveAnimator1, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mSwitch2.setChecked(true);
                            playAnim(fingerMoveAnimator2, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mSwitch3.setChecked(true);
                                    playAnim(fingerMoveAnimator3, new AnimatorListenerAdapter() {

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            mSwitch4.setChecked(true);
                                            // Move 4's listener does nothing. The slide-out is
                                            // posted with the same 200 ms delay, so both run
                                            // together over 500 ms and the finger goes down and
                                            // left at once.
                                            playAnim(fingerMoveAnimator4, new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {

                                                }
                                            });
                                            playAnim(fingerSlideOutAnimator, new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // One second after the slide-out ends, the switches
                                                    // return to the first frame and the finger is
                                                    // hidden; onAnimationStart shows it again on the
                                                    // next run.
                                                    mHandler.postDelayed(() -> {
                                                        mSwitch1.setChecked(true);
                                                        mSwitch2.setChecked(false);
                                                        mSwitch3.setChecked(false);
                                                        mSwitch4.setChecked(false);
                                                        mGuideFinger.setVisibility(View.GONE);
                                                    }, 1000L);

                                                    // Counted from the same point, the set restarts
                                                    // after 3 s, which is 2 s after the reset. It starts
                                                    // the set directly instead of calling startAnimation
                                                    // again.
                                                    mHandler.postDelayed(() -> mAnimatorSet.start(), 3000L);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        mAnimatorSet.start();
    }

    /**
     * The listener is attached only when the delayed runnable runs, just before start, in place
     * of the one from the demo's last run.
     */
    final void playAnim(ObjectAnimator animator, Animator.AnimatorListener listener) {
        // Each animator is reused on every loop. Without removeAllListeners, each round would add
        // another copy of the listener, and the next step would start several times.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.removeAllListeners();
                animator.addListener(listener);
                animator.start();
            }
        }, 200L);
    }

    @SensorsDataInstrumented
    public void onClick(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void finish() {
        ToastUtils.toastPermission("HW");
        super.finish();
    }

    /**
     * The list is empty only if startAnimation never ran. Listeners are removed before cancel
     * because cancel also ends an animator, and the end listeners here would start the next step
     * or post a restart. The animators stay in the list, and the set is set to null.
     */
    private void removeAnimList() {
        if (!animatorList.isEmpty()) {
            if (mAnimatorSet != null) {
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.cancel();
                mAnimatorSet = null;
                Log.e("PermissionHwGuideAct", "mAnimatorSet: destroy");
            }
            for (ObjectAnimator animator : animatorList) {
                animator.removeAllListeners();
                animator.cancel();
            }
            Log.e("PermissionHwGuideAct", "animatorList: destroy");
        }
    }
}
