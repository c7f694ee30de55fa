/*
 * Exercises TaskCenterFragment, the coin, sign-in and task page, under Robolectric with the
 * StandInServer rule answering its requests. Each test first sets mServer.state and the SpUtil or
 * ConfigManager flags, then calls open to add a new fragment to a new FragmentActivity. Most tests
 * wait for the user info and then follow chains of dialogs found by tag: new-user or
 * returning-user reward, sign-in, red envelope and coin. The helpers poll with waitFor and idle
 * the main looper after clicks, so posted and delayed work runs before each assertion. tearDown
 * resets the no-fill switch and the returning-user flag so that they don't leak into later tests.
 */
package com.obraren.callshow.fragment;

import static com.obraren.callshow.StandInServer.idleFor;
import static com.obraren.callshow.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.obraren.callshow.R;
import com.obraren.callshow.StandInServer;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.base.BaseDialog;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.dialog.SignDialog;
import com.obraren.callshow.util.JumpUtil;
import com.obraren.callshow.view.TaskView;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;
import com.test.rommatch.activity.AutoPermissionActivity;
import com.youbale.stepcounter.utils.SensorStepUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterFragmentTest {

    /**
     * Robolectric's application context, used here for system services, sensors and permission
     * grants.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInServer mServer = new StandInServer();
    /**
     * Every call to open replaces these, so a test that opens twice works with the latest host
     * from then on.
     */
    private ActivityController<FragmentActivity> mController;
    private FragmentActivity mHost;
    private TaskCenterFragment mFragment;

    @After
    public void tearDown() {
        AdWorker.setNoFillForTest(false);
        ConfigManager.setIsUserReturn(false);
    }

    @Test
    public void firstOpenShowsCoinsStepsAndMenuAfterStepUploadAndPlaysAddCoin() {
        skipNewUserReward();
        // The coin animation should count up to today's coins, 350 here. The refresh at the end
        // raises the value to 400 to show that the counter is not replayed.
        mServer.state.todayPoint = 350;
        // Steps are sent before the page opens, so the first upload carries 4321 and the menu
        // answer reflects it.
        walk(4321);
        open();
        // the menu answer carries the steps the upload sent first
        waitFor(() -> "4321".equals(text(R.id.tv_today_step)));
        assertEquals("1200", text(R.id.tv_my_coin));
        // 1200 coins shown as ≈0.12元 means 10000 coins to a yuan, the same rate the other money
        // figures in this class follow.
        assertEquals("≈0.12元", text(R.id.tv_exchange));
        assertEquals("步数金币", text(R.id.tv_menu_coin_name1));
        assertEquals("30", text(R.id.tv_menu_coin1));
        assertEquals("幸运转盘", text(R.id.tv_menu_coin_name3));
        waitFor(() -> "立即签到".equals(text(R.id.tv_task_signin)));
        waitFor(() -> taskButton("看视频赚钱") != null);
        assertEquals("去完成", taskButton("看视频赚钱").getText().toString());
        LinearLayout container = mHost.findViewById(R.id.task_container);
        // While the new-user tasks are still open, their block comes first. The failure test shows
        // it moving to the end once they are done.
        assertSame(mHost.findViewById(R.id.task_new_user), container.getChildAt(0));
        // only one automatic sign dialog
        waitDialog("SignDialog");
        // Counts every SignDialog among the fragments, so a second automatic one fails the test
        // even though findFragmentByTag would only return one.
        assertEquals(1, mHost.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SignDialog).count());

        LottieAnimationView lottie = mHost.findViewById(R.id.lottie_coin);
        waitFor(() -> lottie.getComposition() != null);
        // frames run as the looper idles: the counter has reached today's coins and all has faded
        waitFor(() -> "+350".equals(text(R.id.tv_add_coin)) && mHost.findViewById(R.id.mask_view).getVisibility() == View.INVISIBLE);
        // The flying coins end hidden as well once the animation is over.
        assertEquals(View.INVISIBLE, mHost.findViewById(R.id.iv_fly_coin5).getVisibility());

        // a refresh never plays it
        mServer.state.todayPoint = 400;
        refreshAndSettle();
        // It still reads +350 although today's points are now 400, because a refresh does not play
        // the animation again.
        assertEquals("+350", text(R.id.tv_add_coin));
    }

    @Test
    public void signOnFirstDayGivesVideoRewardThenCountdownAndWheel() {
        skipNewUserReward();
        open();
        waitUser();
        BaseDialog sign = waitDialog("SignDialog");
        assertEquals("今日可签到", text(sign, R.id.tv_title));
        click(sign, R.id.btn_positive);
        BaseDialog red = waitDialog("CashRedEnvelopeDialog");
        assertEquals("100金币", text(red, R.id.tv_money));
        // After the first day's sign, the server records that day's state as 1.
        assertEquals(1, mServer.state.signStates[0]);
        click(red, R.id.btn_positive);

        // type 1: the header counts down, the dialog counts down and leads to the wheel
        waitFor(() -> text(R.id.tv_task_signin).matches("\\d\\d:\\d\\d"));
        mHost.findViewById(R.id.tv_task_signin).performClick();
        sign = waitDialog("SignDialog");
        assertEquals("下次签到倒计时", text(sign, R.id.tv_title));
        click(sign, R.id.btn_positive);
        // The countdown dialog's positive button starts a page whose URL contains "wheel".
        Intent wheel = shadowOf(mHost).getNextStartedActivity();
        assertTrue(wheel.getDataString().contains("wheel"));

        // when the countdown ends the dialog comes again with the new state
        mHost.findViewById(R.id.tv_task_signin).performClick();
        waitDialog("SignDialog");
        // With no wait left on the server side, the sign state that is fetched next shows a sign
        // as available again.
        mServer.state.signWaitSeconds = 0;
        // Runs 601000 ms of looper time so that everything the dialog and the header schedule
        // within that span fires.
        idleFor(601_000);
        waitFor(() -> dialog("SignDialog") != null && "今日可签到".equals(text(dialog("SignDialog"), R.id.tv_title)));
        waitFor(() -> "立即签到".equals(text(R.id.tv_task_signin)));
    }

    @Test
    public void signOnRedDaySignsThenExtraAndNoTimesLeftLeadsToWithdrawal() {
        skipNewUserReward();
        // Two signed days, both in state 2, with the last sign yesterday, put this test on the
        // third day, whose reward is paid in cash.
        mServer.state.signDays = 2;
        mServer.state.signStates[0] = 2;
        mServer.state.signStates[1] = 2;
        mServer.state.lastSignDate = LocalDate.now().minusDays(1);
        open();
        waitUser();
        click(waitDialog("SignDialog"), R.id.btn_positive);
        BaseDialog red = waitDialog("CashRedEnvelopeDialog");
        // Signing counts the third day (signDays 3) and sets that day's state to 2 before the
        // extra reward.
        assertEquals("0.10元", text(red, R.id.tv_money));
        assertEquals(3, mServer.state.signDays);
        assertEquals(2, mServer.state.signStates[2]);
        click(red, R.id.btn_positive);
        BaseDialog extra = waitDialog("CommonCoinDialog");
        assertEquals("1000金币", text(extra, R.id.tv_coin));
        // Taking the extra reward lowers the third day's state to 1.
        assertEquals(1, mServer.state.signStates[2]);

        // no sign left today: the header leads to withdrawal
        mServer.state.signsToday = 3;
        open();
        waitFor(() -> "立即提现".equals(text(R.id.tv_task_signin)));
        mHost.findViewById(R.id.tv_task_signin).performClick();
        assertEquals("com.obraren.callshow.activity.WithdrawalRulesActivity",
                shadowOf(mHost).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newUserRewardChainEndsInSignDialog() {
        open();
        waitUser();
        click(waitDialog("NewUserRewardDialog"), R.id.btn_positive);
        BaseDialog red = waitDialog("CashRedEnvelopeDialog");
        // With the 0.50元 reward the balance is 0.62元, which is 6200 coins at 10000 a yuan and
        // matches the coin view at the end. 30 - 0.62 = 29.38 is what is still needed to withdraw.
        assertEquals("0.50元", text(red, R.id.tv_money));
        assertEquals("余额：0.62元", text(red, R.id.tv_remain_money));
        assertEquals("再赚29.38元即可提现", text(red, R.id.tv_withdraw_need));
        // The flag is cleared once the reward is shown, so the chain does not start again on the
        // next visit.
        assertFalse(SpUtil.isNeedNewUserRewardDialog());
        click(red, R.id.btn_positive);
        assertEquals("今日可签到", text(waitDialog("SignDialog"), R.id.tv_title));
        waitFor(() -> "6200".equals(text(R.id.tv_my_coin)));
    }

    @Test
    public void returningUserRewardChainEndsInSignDialog() {
        skipNewUserReward();
        // Both the local flag and coin and the server state are set, because the offer shows the
        // local 300 and the claim must reach the server.
        ConfigManager.setIsUserReturn(true);
        ConfigManager.setUserReturnCoin(300);
        mServer.state.userReturn = true;
        open();
        waitUser();
        BaseDialog offer = waitDialog("CommonCoinDialog");
        assertEquals("300金币", text(offer, R.id.tv_coin));
        assertEquals("看视频领取", text(offer, R.id.btn_positive));
        click(offer, R.id.btn_positive);
        // the claim's result: nothing was doubled
        waitFor(() -> dialog("CommonCoinDialog") != null && "领取成功".equals(text(dialog("CommonCoinDialog"), R.id.tv_title)));
        // The claim reached the server, which marked the back award as taken.
        assertTrue(mServer.state.backAwardTaken);
        click(dialog("CommonCoinDialog"), R.id.btn_negative);
        assertEquals("今日可签到", text(waitDialog("SignDialog"), R.id.tv_title));

        // the next visit of the tab goes straight to sign-in, without the offer
        open();
        waitUser();
        waitDialog("SignDialog");
        assertNull(dialog("CommonCoinDialog"));
    }

    @Test
    public void watchVideoTaskPaysAndDoubles() {
        skipNewUserReward();
        open();
        waitUser();
        waitFor(() -> taskButton("看视频赚钱") != null);
        taskButton("看视频赚钱").performClick();
        BaseDialog coin = waitDialog("CommonCoinDialog");
        assertEquals("80金币", text(coin, R.id.tv_coin));
        waitFor(() -> "已完成".equals(taskButton("看视频赚钱").getText().toString()));
        click(coin, R.id.btn_positive);
        // The doubled dialog shows 160, and the server balance goes from 1200 to 1360.
        waitFor(() -> dialog("CommonCoinDialog") != null && "160金币".equals(text(dialog("CommonCoinDialog"), R.id.tv_coin)));
        assertEquals(1360, mServer.state.point);
    }

    @Test
    public void jumpPermissionAndNotificationTasks() {
        skipNewUserReward();
        open();
        waitUser();
        waitFor(() -> taskButton("浏览来电秀") != null);
        taskButton("浏览来电秀").performClick();
        // Each jump task starts an intent that carries its tab id, and each click's intent is
        // taken off the queue at once.
        assertEquals(JumpUtil.TAB_HOME, shadowOf(mHost).getNextStartedActivity().getIntExtra(JumpUtil.EXTRA_TAB_ID, 0));
        taskButton("看小视频").performClick();
        assertEquals(JumpUtil.TAB_SHORT_VIDEO, shadowOf(mHost).getNextStartedActivity().getIntExtra(JumpUtil.EXTRA_TAB_ID, 0));

        // permission task: auto request, then its result
        taskButton("开启来电秀权限").performClick();
        assertFalse(CallShowApplication.getApplication().ismCanShowStart());
        ShadowActivity.IntentForResult request = shadowOf(mHost).getNextStartedActivityForResult();
        assertEquals(AutoPermissionActivity.class.getName(), request.intent.getComponent().getClassName());
        // Permissions are granted before the result arrives, so the fragment's check on the result
        // finds them and pays 200.
        grantAll();
        shadowOf(mHost).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        BaseDialog coin = waitDialog("CommonCoinDialog");
        assertEquals("200金币", text(coin, R.id.tv_coin));
        assertTrue(mServer.state.doneTasks.contains(3));
        click(coin, R.id.btn_negative);

        // already granted: completed at once
        settle();
        // Task 3 is dropped from the server's done list so that the refreshed list offers it again
        // while the permissions stay granted.
        mServer.state.doneTasks.remove(3);
        refresh();
        waitFor(() -> "去完成".equals(taskButton("开启来电秀权限").getText().toString()));
        // Drains every intent started so far, so the assertNull below sees only what the next tap
        // would start.
        while (shadowOf(mHost).getNextStartedActivity() != null) {
        }
        taskButton("开启来电秀权限").performClick();
        // With everything granted the task completes on the spot, and no activity is started.
        assertEquals("已完成", taskButton("开启来电秀权限").getText().toString());
        assertNull(shadowOf(mHost).getNextStartedActivity());
        BaseDialog granted = waitDialog("CommonCoinDialog");
        assertTrue(mServer.state.doneTasks.contains(3));
        // its coin dialog is closed first, so the notification task's dialog is the one found below
        click(granted, R.id.btn_negative);

        // notification task: settings page, completed on resume
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications start off, so the task is offered and its tap opens the settings page.
        shadowOf(nm).setNotificationsEnabled(false);
        waitFor(() -> taskButton("开启通知栏") != null);
        taskButton("开启通知栏").performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(mHost).getNextStartedActivity().getAction());
        // Pausing, enabling notifications and resuming acts as a return from settings. The check
        // on resume pays 100 and reports task 4.
        mController.pause();
        shadowOf(nm).setNotificationsEnabled(true);
        mController.resume();
        waitFor(() -> dialog("CommonCoinDialog") != null && "100金币".equals(text(dialog("CommonCoinDialog"), R.id.tv_coin)));
        assertTrue(mServer.state.doneTasks.contains(4));
        waitFor(() -> "已完成".equals(taskButton("开启通知栏").getText().toString()));
    }

    @Test
    public void coinMenuProtocolEntryLaunchesAndCoinEntryPaysAfterAd() {
        skipNewUserReward();
        open();
        waitUser();
        waitFor(() -> "幸运转盘".equals(text(R.id.tv_menu_coin_name3)));
        mHost.findViewById(R.id.menu_coin3).performClick();
        assertEquals("{\"type\":\"wheel\"}", SceneAdSdk.getLastLaunchProtocol());

        mHost.findViewById(R.id.menu_coin1).performClick();
        assertEquals("30金币", text(waitDialog("CommonCoinDialog"), R.id.tv_coin));
        // 1200 plus the 30 paid after the ad.
        assertEquals(1230, mServer.state.point);
        waitFor(() -> "整点金币".equals(text(R.id.tv_menu_coin_name1)));
        assertEquals(View.GONE, mHost.findViewById(R.id.menu_coin3).getVisibility());
    }

    @Test
    public void failedOrEmptyAnswersKeepViewsFailedAdsTellAndDoneNewUserBlockMovesLast() throws Exception {
        skipNewUserReward();
        // With these tasks already done, the new-user block is complete and is expected to move to
        // the last place.
        mServer.state.doneTasks.addAll(Arrays.asList(3, 4, 101, 102, 103));
        open();
        waitUser();
        waitFor(() -> "1200".equals(text(R.id.tv_my_coin)) && taskButton("看视频赚钱") != null
                && "立即签到".equals(text(R.id.tv_task_signin)));
        LinearLayout container = mHost.findViewById(R.id.task_container);
        assertSame(mHost.findViewById(R.id.task_new_user), container.getChildAt(container.getChildCount() - 1));

        // an ad that fails pays nothing
        AdWorker.setNoFillForTest(true);
        // With no fill, the coin entry shows a failure toast, opens no dialog and leaves the
        // server balance at 1200.
        mHost.findViewById(R.id.menu_coin1).performClick();
        waitFor(() -> "领取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog("CommonCoinDialog"));
        assertEquals(1200, mServer.state.point);

        // Port 0 on loopback picks a free port. Every path answers {"code":0}, a code with no
        // data, to check that empty answers leave the views as they were.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", ex -> {
            byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        empty.start();
        try {
            // The property is never restored, so after this server stops, later requests still go
            // to its port.
            System.setProperty("callshow.host", "http://127.0.0.1:" + empty.getAddress().getPort());
            refreshAndSettle();
            assertViewsKept();
        } finally {
            empty.stop(0);
        }
        // The property still names the stopped server, so this refresh gets no answer. The views
        // must again keep the values from the first load.
        refreshAndSettle();
        assertViewsKept();
    }

    /**
     * These are the values from the first full load, and all of them must survive an empty or
     * failed refresh.
     */
    private void assertViewsKept() {
        assertEquals("1200", text(R.id.tv_my_coin));
        assertEquals("步数金币", text(R.id.tv_menu_coin_name1));
        assertEquals("立即签到", text(R.id.tv_task_signin));
        assertEquals("去完成", taskButton("看视频赚钱").getText().toString());
        assertEquals(View.VISIBLE, mHost.findViewById(R.id.task_recommend).getVisibility());
    }

    private void refreshAndSettle() {
        refresh();
        SmartRefreshLayout layout = mHost.findViewById(R.id.smart_refresh);
        // Waits for the refresh layout to finish, then settles so that answers still on their way
        // arrive.
        waitFor(() -> !layout.isRefreshing());
        settle();
    }

    /** Lets answers still on their way arrive. */
    private static void settle() {
        // 300 ms of real time, polled through waitFor so the main looper keeps running meanwhile.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private void skipNewUserReward() {
        // Both flags off means no new-user reward dialog is put up, so the sign dialog comes
        // first.
        SpUtil.setNeedNewUserRewardDialog(false);
        SpUtil.setShowGetNewUserReward(false);
    }

    private void walk(int steps) {
        SensorManager manager = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(manager).addSensor(sensor);
        // Clearing the singleton makes getInstance build a new one against the sensor just added
        // instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(SensorStepUtils.class, "sInstance", null);
        SensorStepUtils.getInstance(mApp);
        // A single step-counter event whose value is the step total.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{steps}).build());
    }

    private void grantAll() {
        // These are the permissions granted before the permission task's result, together with the
        // overlay setting.
        shadowOf((android.app.Application) mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void open() {
        mController = Robolectric.buildActivity(FragmentActivity.class).setup();
        mHost = mController.get();
        mFragment = new TaskCenterFragment();
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitNow();
    }

    private void waitUser() {
        // The user info arrives asynchronously, and the dialogs that these tests wait for follow
        // after it.
        waitFor(() -> mFragment.mUserInfo != null);
    }

    private void refresh() {
        ((SmartRefreshLayout) mHost.findViewById(R.id.smart_refresh)).autoRefresh();
        // autoRefresh only posts its work, so the idle starts the refresh before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView taskButton(String title) {
        // Searches the new-user, daily and recommend blocks in that order and returns the first
        // row whose title matches. It returns null while no row has that title, which callers rely
        // on inside waitFor.
        for (int block : new int[]{R.id.task_new_user, R.id.task_daily, R.id.task_recommend}) {
            ViewGroup rows = ((TaskView) mHost.findViewById(block)).findViewById(R.id.ll_task_list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (title.equals(text(rows.getChildAt(i), R.id.tv_task_title))) {
                    return rows.getChildAt(i).findViewById(R.id.btn_task);
                }
            }
        }
        return null;
    }

    private BaseDialog dialog(String tag) {
        Fragment f = mHost.getSupportFragmentManager().findFragmentByTag(tag);
        // A closed dialog can keep its tag while it is being removed. Only one that is added, not
        // removing and has a view counts, so a wait for a new dialog does not end on the one just
        // closed.
        return f != null && f.isAdded() && !f.isRemoving() && f.getView() != null ? (BaseDialog) f : null;
    }

    private BaseDialog waitDialog(String tag) {
        waitFor(() -> dialog(tag) != null);
        return dialog(tag);
    }

    private static void click(BaseDialog dialog, int id) {
        assertNotNull(dialog);
        dialog.getView().findViewById(id).performClick();
        // Idling runs whatever the click posted before the caller looks for the next dialog or
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return text(mHost.findViewById(android.R.id.content), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(BaseDialog dialog, int id) {
        return text(dialog.getView(), id);
    }
}
