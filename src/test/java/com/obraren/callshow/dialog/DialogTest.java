/*
 * Shows dialog fragments through their static show methods on a plain FragmentActivity. Each test
 * finds the dialog by tag after idling the main looper, reads its texts and presses buttons. The
 * listener calls it records show the order of dismissal and callback.
 */
package com.obraren.callshow.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.bean.SignStateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * Built in a field initializer, so each test gets a new activity, because JUnit creates a new
     * instance for every test.
     */
    private final FragmentActivity mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private DialogFragment shown(String tag) {
        // The fragment is committed through posted work, so the looper must idle before the tag
        // lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void cashRedEnvelopeShowsArgumentsAndDismissesBeforeListener() {
        // show clears this flag, which is set here so the clearing can be seen.
        SpUtil.setShowGetNewUserReward(true);
        boolean[] closedFirst = new boolean[1];
        DialogFragment[] dialog = new DialogFragment[1];
        // The listener records whether the dialog was already hidden when called. The dialog is
        // read through an array because it is only found after show.
        CashRedEnvelopeDialog.show(mActivity, "任务中心", 54, "800金币", "1.20", "28.80", () ->
                closedFirst[0] = !dialog[0].getDialog().isShowing());
        assertFalse(SpUtil.needShowGetNewUserReward());

        dialog[0] = shown("CashRedEnvelopeDialog");
        assertFalse(dialog[0].isCancelable());
        assertEquals("800金币", text(dialog[0], R.id.tv_money));
        // The balance and the amount still needed are wrapped in fixed text around the raw
        // arguments.
        assertEquals("余额：1.20元", text(dialog[0], R.id.tv_remain_money));
        assertEquals("再赚28.80元即可提现", text(dialog[0], R.id.tv_withdraw_need));

        dialog[0].requireView().findViewById(R.id.btn_positive).performClick();
        assertTrue(closedFirst[0]);
        assertNull(shown("CashRedEnvelopeDialog"));
    }

    @Test
    public void signDialogWaitingCountsDownThenAsksAgain() {
        SignStateData.SignStateInfo info = new com.google.gson.Gson().fromJson(
                "{\"signDays\":2,\"leftTimes\":1,\"nextSignSeconds\":65}", SignStateData.SignStateInfo.class);
        List<String> calls = new ArrayList<>();
        SignDialog.show(mActivity, "任务中心", 1, info, new SignDialog.OnButtonListener() {
            @Override
            public void onPositive() {
                calls.add("positive");
            }

            @Override
            public void onNormalSign() {
                calls.add("normal");
            }

            @Override
            public void onCountdownFinish() {
                calls.add("finish");
            }

            @Override
            public void onNegative() {
                calls.add("negative");
            }
        });
        DialogFragment dialog = shown("SignDialog");
        assertEquals("01:05后可再次签到", text(dialog, R.id.tv_content));
        // While the countdown runs, the normal sign button stays hidden.
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.tv_normal_sign).getVisibility());

        // After the full 65 s, only onCountdownFinish is called and the dialog has gone.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(65));
        assertEquals("[finish]", calls.toString());
        assertNull(shown("SignDialog"));
    }
}
