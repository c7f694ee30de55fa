/*
 * Drives ThemeDetailsActivity under Robolectric against the mServer rule. Each test launches the
 * activity from a host through its static start, replays the captured intent, and waits until the
 * current video item and a player exist. It then clicks item buttons, answers sheets, dialogs and
 * activity results, and checks coins, stored themes, toasts and wallpaper or ringtone state. setUp
 * registers media for four theme videos and records every ShadowMediaPlayer in mPlayers. open
 * keeps the controller in mOpened so tearDown can pause, stop and destroy it. Coin progress lives
 * in ConfigManager statics, which are reset to turn 0 and 0 coins before every test.
 */
package com.obraren.callshow.activity;

import static com.obraren.callshow.StandInServer.idleFor;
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
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.obraren.callshow.R;
import com.obraren.callshow.StandInServer;

import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.manager.IconBannerManager;
import com.obraren.callshow.bean.VideoActivityData;
import com.obraren.callshow.util.ThemeDataLoader;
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
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailsActivityTest {

    /**
     * Supplies the base URL that url() builds on. Tests call stop() on it so that later network
     * requests fail.
     */
    @Rule
    public final StandInServer mServer = new StandInServer();
    /**
     * Filled by the create listener in creation order, so the last element is the most recently
     * created player.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
    /**
     * Stays null unless open ran. Activities built directly in a test are not torn down by
     * tearDown.
     */
    private ActivityController<ThemeDetailsActivity> mOpened;

    @Before
    public void setUp() {
        // Rendering is off here, so no coin turn starts by itself. The turn tests call
        // addVideos(true) to register the same sources again with a render-start event.
        addVideos(false);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        // Grants every permission the set flows check, so clicks reach the sheets and dialogs
        // instead of permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        ConfigManager.setCurTurn(0);
        ConfigManager.setTodayCoin(0);
        // Clears banner configs, which are static, so that a config installed by one test does not
        // reach the next.
        IconBannerManager.getInstance().setBannerConfigs(new HashMap<>());
    }

    /** An activity left alive would go on playing and paying its turns into the next test. */
    @After
    public void tearDown() {
        // The no-fill flag is static, so it is reset here to keep it from carrying into later
        // tests.
        AdWorker.setNoFillForTest(false);
        if (mOpened != null) {
            mOpened.pause().stop().destroy();
        }
    }

    /** Videos of 10 s; only the coin-turn tests let them report their first frame, which starts a turn. */
    private void addVideos(boolean rendering) {
        for (String id : new String[]{"101", "102", "104", "203"}) {
            // The MediaInfo is 10000 ms long with no preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            if (rendering) {
                // Reports the first rendered frame 1 ms after start. This is the event that begins
                // a coin turn.
                info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
            // Keyed by the full data source, so a player gets this info only when the activity
            // asks for exactly base/media/theme_<id>.mp4.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("theme_" + id + ".mp4")), info);
        }
    }

    private String url(String media) {
        return mServer.getBaseUrl() + "/media/" + media;
    }

    private ThemeDetailsActivity open(int position) {
        return open("1", position);
    }

    private ThemeDetailsActivity open(String classifyId, int position) {
        // start launches for a result, so a real host activity is needed. Its recorded intent is
        // then replayed into a fresh ThemeDetailsActivity.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ThemeDetailsActivity.start(host, new VideoActivityData("test", classifyId, "热门", "首页"), position);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        mOpened = Robolectric.buildActivity(ThemeDetailsActivity.class, intent).setup();
        ThemeDetailsActivity activity = mOpened.get();
        // Returns once the first page has loaded and a player has been created, so every test
        // begins with playback set up.
        waitFor(() -> activity.getCurrentVideoItemView() != null && !mPlayers.isEmpty());
        return activity;
    }

    @Test
    public void openingClassificationPlaysGivenPositionPastDetailAd() throws Exception {
        ThemeDetailsActivity activity = open("2", 2);
        // One row precedes the themes, so list position 2 of classification "2" lands at row 3,
        // and theme 203 plays there.
        assertEquals(3, activity.manager.findFirstVisibleItemPosition());
        assertEquals("203", activity.getCurentData().getId());
        ShadowMediaPlayer player = mPlayers.get(mPlayers.size() - 1);
        assertEquals(DataSource.toDataSource(url("theme_203.mp4")), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    private void click(ThemeDetailsActivity activity, int id) {
        // Idling the main looper runs the work the click posted before the test goes on.
        activity.getCurrentVideoItemView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity's dialogs are found through their fragment tags.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void setCallShowForSystemAddsCoinsAndDoubles() throws Exception {
        ThemeDetailsActivity activity = open(0);
        click(activity, R.id.view_video_item_set_show);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        // Confirming the sheet with its default choice sets theme 101 for the whole system, adds
        // 100 coins and opens the coin dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();

        waitFor(() -> dialog(activity, "CommonCoinDialog") != null);
        assertEquals("101", ThemeDataUtil.getCurrentSettingTheme().getId());
        assertTrue(activity.getCurentData().isCurrentTheme());
        assertEquals(100, ConfigManager.getTodayCoin());

        // The positive button doubles the reward: 100 becomes 200 once the doubled-reward toast
        // appears.
        dialog(activity, "CommonCoinDialog").requireView().findViewById(R.id.btn_positive).performClick();
        waitFor(() -> "奖励已翻倍".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(200, ConfigManager.getTodayCoin());
    }

    @Test
    public void setCallShowForPickedContactsStoresTheirThemes() throws Exception {
        ThemeDetailsActivity activity = open(0);
        click(activity, R.id.view_video_item_set_show);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((RadioButton) sheet.findViewById(R.id.radio_type_contact)).setChecked(true);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ContactSelectActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        contacts.add(new ContactInfo("7", "张三", "13800000000"));
        // The picked contacts come back as a parcelable list under "contacts".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("contacts", contacts));
        assertTrue(((RadioButton) sheet.findViewById(R.id.radio_type_contact)).isChecked());

        sheet.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> dialog(activity, "CommonCoinDialog") != null);
        // The stored JSON maps contact "7" to theme 101. The system-wide theme stays unset.
        assertTrue(SpUtil.readString("contact_themes").matches(".*\"7\".*\"id\":\"101\".*"));
        assertNull(ThemeDataUtil.getCurrentSettingTheme());
    }

    private Intent nextPreview(ThemeDetailsActivity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Fails the test when the next launch is anything other than WallpaperPreviewActivity.
        assertEquals(WallpaperPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void setWallpaperShowsAdOnceThenAppliesAndRewardsOnce() throws Exception {
        ThemeDetailsActivity activity = open(0);
        click(activity, R.id.view_video_item_wallpaper);
        Intent intent = nextPreview(activity);
        // Only create is run. The preview finishes on its own once the ad step and the apply step
        // are done.
        Activity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class, intent).create().get();
        waitFor(preview::isFinishing);
        assertTrue(ShadowToast.showedToast("壁纸设置中\n倒计时结束前请勿退出"));
        // Exactly two toasts mean the ad ran once, since each showing adds its own tip toast.
        assertEquals(2, ShadowToast.shownToastCount()); // one ad: its own tip and 壁纸设置中
        // No second preview was launched.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(DynamicWallpaperManager.isWallpaperRunning(activity));
        // Only the preview's RESULT_OK pays the reward: one dialog and 100 coins.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> dialog(activity, "CommonCoinDialog") != null);
        assertEquals(100, ConfigManager.getTodayCoin());
    }

    /** Without an ad the next pass applies the page all the same: no ad asked again, one result. */
    @Test
    public void setWallpaperWithoutAdFillAppliesOnce() throws Exception {
        // Every ad request now comes back empty.
        AdWorker.setNoFillForTest(true);
        ThemeDetailsActivity activity = open(0);
        click(activity, R.id.view_video_item_wallpaper);
        Intent intent = nextPreview(activity);
        Activity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class, intent).create().get();
        waitFor(preview::isFinishing);
        // Even with no ad, the preview still applies the wallpaper and finishes, and no second
        // preview is launched.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(DynamicWallpaperManager.isWallpaperRunning(activity));
    }

    @Test
    public void failedPushDetailLeavesEmptyPage() {
        // The server is stopped before launch, so the push-detail fetch for theme "101" fails.
        mServer.stop();
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ThemeDetailsActivity.start(host, new VideoActivityData("push_click", null, null, "推送"), "101");
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ThemeDetailsActivity activity = Robolectric.buildActivity(ThemeDetailsActivity.class, intent).setup().get();
        // Nothing signals the failure, so the test lets one second of wall time pass before
        // checking that the list is empty and the page stays open.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, activity.themeDetailsAdapter.getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setRingtoneNeedsWriteSettingsThenSetsThemeAudio() throws Exception {
        ThemeDetailsActivity activity = open(0);
        ShadowAppOpsManager appOps = shadowOf(activity.getSystemService(AppOpsManager.class));
        // MODE_ERRORED denies write-settings. The ring click then shows PermissionStrongDialog,
        // although the setting toast is already shown.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(activity, R.id.view_video_item_ring);
        waitFor(() -> dialog(activity, "PermissionStrongDialog") != null);
        assertTrue(ShadowToast.showedToast("铃声设置中\n倒计时结束前请勿退出"));

        // With the permission allowed, a second click sets the ring: 80 coins, the ring name
        // stored, and a default ringtone URI present.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        click(activity, R.id.view_video_item_ring);
        waitFor(() -> dialog(activity, "CommonCoinDialog") != null);
        assertEquals(80, ConfigManager.getTodayCoin());
        assertEquals("星空", SpUtil.readString("currentRingName"));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void watchedVideoFillsTurnAndAddsCoins() throws Exception {
        addVideos(true);
        ThemeDetailsActivity activity = open(0);
        // Turn 0 lasts 8000 ms (see ConfigRulesTest), so 20 coins arrive after 8 s of play.
        waitFor(100, () -> ConfigManager.getTodayCoin() == 20);
        // paid for 8 s of play, not before (idling runs the turn's animation on to its end, so an
        // earlier check of 0 coins would race the reward's answer)
        assertTrue(SystemClock.uptimeMillis() >= 8000);
        // A paid turn moves the turn counter from 0 to 1.
        assertEquals(1, ConfigManager.getCurTurn());
        // Idling lets the coin label catch up with the new total.
        idleFor(1000);
        assertEquals("今日累计获得20金币", activity.mTvTodayCoin.getText().toString());
    }

    @Test
    public void thirdTurnTakesTwoVideosThenPlaysGiftAndDoubles() throws Exception {
        addVideos(true);
        // Turn 2 lasts 12000 ms, longer than the 8100 ms idled on the first video, so the turn
        // must continue on the second video.
        ConfigManager.setCurTurn(2);
        ThemeDetailsActivity activity = open(0);
        // Robolectric leaves the window hidden, so drawables (the Lottie gift) would never play: show it.
        Object viewRoot = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(viewRoot, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        idleFor(8100);
        // 8100 ms into a 12000 ms turn, nothing has been paid yet.
        assertEquals(0, ConfigManager.getTodayCoin());
        activity.mRecyclerView.smoothScrollToPosition(1);
        // Scrolling to row 1 continues the turn on theme 102 until it pays 60 coins. The counter
        // then wraps to 0, since turn 3 has no duration.
        waitFor(100, () -> ConfigManager.getTodayCoin() == 60);
        assertEquals("102", activity.getCurentData().getId());
        assertEquals(0, ConfigManager.getCurTurn());

        waitFor(100, () -> dialog(activity, "KSVideoDoubleCoinDialog") != null);
        // The gift animation is hidden again by the time the double-coin dialog is up.
        assertEquals(View.GONE, activity.mLottieView.getVisibility());
        dialog(activity, "KSVideoDoubleCoinDialog").requireView().findViewById(R.id.btn_positive).performClick();
        // Accepting doubles the turn's 60 coins, giving 120.
        waitFor(() -> ConfigManager.getTodayCoin() == 120);
        assertTrue(ShadowToast.showedToast("奖励已领取"));
    }

    @Test
    public void failedReloadKeepsTheList() throws Exception {
        ThemeDetailsActivity activity = open(0);
        // The item count before the reload, which a failed reload must leave untouched.
        int count = activity.themeDetailsAdapter.getItemCount();
        mServer.stop();
        boolean[] answered = new boolean[1];
        // The flag is set only by an answer with an empty result, which is what the stopped server
        // produces.
        ThemeDataLoader.getInstance("test").addListener("test", result -> answered[0] = result.isEmpty());
        ThemeDataLoader.getInstance("test").loadFistPageData();
        waitFor(() -> answered[0]);
        // The empty answer changes neither the list nor the current item.
        assertEquals(count, activity.themeDetailsAdapter.getItemCount());
        assertEquals("101", activity.getCurentData().getId());
    }

    @Test
    public void failedSetRewardShowsFailureToast() throws Exception {
        ThemeDetailsActivity activity = open(0);
        // A file is written at the download path for "星空", so setting the show can proceed with
        // the server stopped. Only the reward request then fails.
        Files.write(new File(ThemeDataUtil.getDownloadVideoPath("星空")).toPath(), new byte[]{1});
        click(activity, R.id.view_video_item_set_show);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        mServer.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> dialog(activity, "CommonSetSuccessDialog") != null);
        assertTrue(ShadowToast.showedToast("金币奖励失败，请稍后重试！"));
        // The success dialog still appears, but no coins are added.
        assertEquals(0, ConfigManager.getTodayCoin());
    }

    @Test
    public void backAdOnlyAfterFirstExit() {
        // Installs a banner under key "8". Its presence makes a back ad possible.
        BannerData.BannerInfo back = new Gson().fromJson("{\"redirectDto\":{\"redirectId\":\"728\"}}", BannerData.BannerInfo.class);
        IconBannerManager.getInstance().setBannerConfigs(Collections.singletonMap("8", Collections.singletonList(back)));
        // The intent is built directly with the "data1" extra instead of going through start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailsActivity.class)
                .putExtra("data1", new VideoActivityData("test", "1", "热门", "首页"));
        boolean adShown = false;
        // With a 4-in-10 chance, the odds that no ad appears in the 29 exits after the first are
        // 0.6^29, about 3.7e-7, so 30 tries is enough.
        for (int i = 0; i < 30 && !adShown; i++) {
            ThemeDetailsActivity activity = Robolectric.buildActivity(ThemeDetailsActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            // the first exit never shows the ad; later ones show it at random (4 in 10)
            adShown = !activity.isFinishing();
            assertTrue(i > 0 || !adShown);
            // Idling lets a shown ad finish, so every pass ends with the activity finishing.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
        assertTrue(adShown);
    }
}
