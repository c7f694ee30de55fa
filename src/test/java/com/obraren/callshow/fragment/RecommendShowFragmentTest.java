/*
 * Drives RecommendShowFragment's video feed under Robolectric, with the StandInServer rule
 * answering its requests. setUp registers playable media for three themes, records every
 * ShadowMediaPlayer that is created, grants the call-show permissions, seeds today's coins at 30
 * and loads the banner config. It then waits until the first item view and a player exist, and
 * every test starts from that state. setCallShow walks the set-show flow through its dialogs and
 * checks the shared outcome, while the tests vary the ad result and the first-set flags around it.
 * tearDown clears the no-fill switch and destroys the host so that nothing carries into the next
 * test.
 */
package com.obraren.callshow.fragment;

import static com.obraren.callshow.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.imusic.ringshow.utils.PermissionOperatingUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.StandInServer;
import com.obraren.callshow.activity.StartActivity;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.manager.IconBannerManager;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.ThemeDataUtil;
import com.obraren.sceneadsdk.core.AdWorker;
import com.obraren.wallpapersdk.manager.DynamicWallpaperManager;
import com.obraren.wallpapersdk.manager.WallpaperPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendShowFragmentTest {

    @Rule
    public final StandInServer mServer = new StandInServer();
    /**
     * The create listener in setUp fills this in creation order, so the last entry is the newest
     * player, which the feed test takes as the one for the item on screen.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
    private ActivityController<FragmentActivity> mController;
    private FragmentActivity mActivity;
    private RecommendShowFragment mFragment;

    @Before
    public void setUp() throws Exception {
        // Each theme URL gets media info with a 10000 ms duration and no preparation delay,
        // because the shadow player needs registered info for a source before it can play it.
        for (String id : new String[]{"101", "102", "104"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media("theme_" + id + ".mp4")),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // This is the base that every later coin check adds to. A set-show reward of 100 gives
        // 130, a doubling adds another 100 for 230, and the ring reward of 80 gives 110.
        ConfigManager.setTodayCoin(30);
        // The start-up config's banners: type 7 names the set-show ad, type 3 the red package.
        RequestUtil.post("/callshow-account/api/banner/list", BannerData.class, null,
                result -> IconBannerManager.getInstance().setBannerConfigs(result.get().getData()));
        // The feed reads the set-show ad position when it loads, so the fragment is created only
        // after the banner answer has filled position "7".
        waitFor(10, () -> !AdManager.getInstance().getAdPosition("7").isEmpty());

        mController = Robolectric.buildActivity(FragmentActivity.class).setup();
        mActivity = mController.get();
        mFragment = new RecommendShowFragment();
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitNow();
        // Both conditions are needed, because an item view can exist before its player is created
        // and the tests index into mPlayers.
        waitFor(10, () -> mFragment.getCurrentVideoItemView() != null && !mPlayers.isEmpty());
    }

    @After
    public void tearDown() {
        AdWorker.setNoFillForTest(false);
        // left alive, its player and turn would go on into the next test
        mController.pause().stop().destroy();
    }

    private String media(String name) {
        return mServer.getBaseUrl() + "/media/" + name;
    }

    /**
     * Returns null until a fragment with that tag has been added.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Taps "set call show" (or 接听, which asks first) on the item on screen and confirms the
     * select sheet; waits for the reward dialog.
     */
    private void setCallShow(int button) {
        mFragment.getCurrentVideoItemView().findViewById(button).performClick();
        // Only the answer button first puts up the "isSet" confirm dialog. Its positive button
        // leads on to the same select sheet as the set-show button.
        if (button == R.id.view_video_item_answer) {
            waitFor(10, () -> dialog("isSet") != null);
            dialog("isSet").requireView().findViewById(R.id.btn_positive).performClick();
        }
        // The select sheet is recognised by its BottomSheetDialog type, and btn_sure on it
        // confirms the theme.
        waitFor(10, () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // steps of 10 ms also run what is posted with a delay (the closed ad sets 200 ms later)
        waitFor(10, () -> dialog("CommonCoinDialog") != null);
        // Both buttons act on the first item, theme 101. So in every caller the theme is stored as
        // current, the adapter marks item 0 and the set-show ad array records position 0.
        assertEquals("101", ThemeDataUtil.getCurrentSettingTheme().getId());
        assertTrue(mFragment.themeDetailsAdapter.getItem(0).isCurrentTheme());
        assertTrue(mFragment.mSetShowAdArray.get(0, false));
        // 30 seeded in setUp plus a reward of 100.
        assertEquals(130, ConfigManager.getTodayCoin());
        assertEquals("今日累计获得130金币", mFragment.mTvTodayCoin.getText().toString());
    }

    @Test
    public void feedPlaysFirstClassificationWithTodayCoinAndRedPackage() {
        assertEquals("101", mFragment.themeDetailsAdapter.getItem(0).getId());
        // The newest player belongs to the item on screen. It must be playing the 101 file
        // registered in setUp, and already be started.
        ShadowMediaPlayer player = mPlayers.get(mPlayers.size() - 1);
        assertEquals(DataSource.toDataSource(media("theme_101.mp4")), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("今日累计获得30金币", mFragment.mTvTodayCoin.getText().toString());

        assertEquals(View.VISIBLE, mFragment.mIvRedPackage.getVisibility());
        mFragment.mIvRedPackage.performClick();
        // lets butterknife's debounce enable clicks again (a static flag, reset by a posted task)
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(mActivity).getNextStartedActivity();
        // The red package opens a web page on the same server base that setUp uses for media.
        assertEquals(media("activity.html"), web.getDataString());
    }

    private String positiveText() {
        return ((android.widget.TextView) dialog("CommonCoinDialog").requireView().findViewById(R.id.btn_positive)).getText().toString();
    }

    @Test
    public void closedAdUnlocksThenSetsAndFirstRewardLeadsToShortVideos() throws Exception {
        // The local first-set flag is on and the reward flag is cleared, so only StartActivity's
        // config can turn the reward flag back on. The wait below therefore proves the config
        // arrived.
        SpUtil.setIsFirstSetCallshow(true);
        ConfigManager.setIsFirstSetCoin(false);
        // the start-up config says the first set-show reward is still to come
        Robolectric.buildActivity(StartActivity.class).setup();
        waitFor(10, ConfigManager::isIsFirstSetCoin);
        setCallShow(R.id.view_video_item_set_show);
        assertTrue(ShadowToast.showedToast("解锁成功"));

        // While the first reward is still pending, the coin dialog's positive button leads to
        // short videos. The started intent confirms this as MainActivity with tab 106.
        assertEquals("去看短视频", positiveText());
        dialog("CommonCoinDialog").requireView().findViewById(R.id.btn_positive).performClick();
        Intent tab = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.obraren.callshow.activity.MainActivity", tab.getComponent().getClassName());
        assertEquals(106, tab.getIntExtra("tab_id", 0));
    }

    @Test
    public void answerAsksFirstAndFailedAdStillSetsAndRewardDoubles() throws Exception {
        SpUtil.setIsFirstSetCallshow(false);
        // With no fill the unlock ad fails, yet setCallShow still finds the show set and 130
        // coins, and no unlock toast appears.
        AdWorker.setNoFillForTest(true);
        assertEquals("接听", ((android.widget.TextView) mFragment.getCurrentVideoItemView()
                .findViewById(R.id.view_video_item_answer)).getText().toString());
        setCallShow(R.id.view_video_item_answer);
        assertFalse(ShadowToast.showedToast("解锁成功"));

        // The switch is cleared before the positive button so that the doubling ad can fill. The
        // toast then confirms, and the total reaches 230 (130 + 100).
        AdWorker.setNoFillForTest(false);
        assertEquals("看视频金币翻倍", positiveText());
        dialog("CommonCoinDialog").requireView().findViewById(R.id.btn_positive).performClick();
        waitFor(10, () -> "奖励已翻倍".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(230, ConfigManager.getTodayCoin());
    }

    @Test
    public void wallpaperAppliesAfterTheAdAndPaysOnce() {
        View button = mFragment.getCurrentVideoItemView().findViewById(R.id.view_video_item_wallpaper);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The preview is started for a result, so the wait watches that queue rather than plain
        // started activities.
        waitFor(10, () -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        Intent preview = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The page is only created, not resumed, and the flow itself then finishes it, which the
        // isFinishing check below confirms.
        WallpaperPreviewActivity page = Robolectric.buildActivity(WallpaperPreviewActivity.class, preview).create().get();

        // The dialog alone does not prove that task 102 was reported, so the wait needs the
        // server's done list too.
        waitFor(10, () -> dialog("CommonCoinDialog") != null && mServer.state.doneTasks.contains(102));
        assertTrue(ShadowToast.showedToast("壁纸设置中\n倒计时结束前请勿退出"));
        assertTrue(page.isFinishing());
        assertTrue(DynamicWallpaperManager.isWallpaperRunning(mActivity));
        assertEquals(130, ConfigManager.getTodayCoin());
        // After the preview intent was taken nothing else is queued, so the flow started no second
        // preview.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    @Test
    public void ringSetsThemeAudioAndPays() {
        mFragment.getCurrentVideoItemView().findViewById(R.id.view_video_item_ring).performClick();
        waitFor(10, () -> dialog("CommonCoinDialog") != null && mServer.state.doneTasks.contains(103));
        assertTrue(ShadowToast.showedToast("铃声设置中\n倒计时结束前请勿退出"));
        assertEquals("星空", SpUtil.readString("currentRingName"));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE));
        // 30 plus a ring reward of 80.
        assertEquals(110, ConfigManager.getTodayCoin());
    }

    /** Back from the settings page still without write-settings: asked whether it was turned on. */
    @Test
    public void ringWithoutWriteSettingsAsksOnReturn() {
        // With write-settings in the errored mode, the ring tap leads to the permission dialog
        // instead of setting the audio.
        shadowOf(mActivity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), mActivity.getPackageName(), AppOpsManager.MODE_ERRORED);
        mFragment.getCurrentVideoItemView().findViewById(R.id.view_video_item_ring).performClick();
        waitFor(10, () -> dialog("PermissionStrongDialog") != null);
        dialog("PermissionStrongDialog").requireView().findViewById(R.id.btn_positive).performClick();
        Intent settings = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The settings page returns cancelled while the mode is still errored. Idling lets the
        // result handler put up its question dialog before its positive button is tapped.
        shadowOf(mActivity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(10, () -> dialog("PermissionStrongDialog") != null);
        assertTrue(PermissionOperatingUtil.getPermissionState(31));
    }
}
