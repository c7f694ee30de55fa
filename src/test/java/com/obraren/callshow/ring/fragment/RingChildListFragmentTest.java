/*
 * Exercises RingChildListFragment inside a bare FragmentActivity, with requests served by the
 * StandInServer rule. show() attaches the fragment for the 热门 list, and the tests poll with
 * waitFor until network work lands, then act on rows through row() and click(). Paging, refresh,
 * playback, collecting, ring setting with its ad and coin reward, permission prompts and network
 * failure are checked through the adapter, the views, dialogs and SpUtil. Request hosts are
 * switched with the callshow.host system property. RingPlayerCtrl keeps static state, so setUp
 * restores auto play and tearDown releases the player after the activity is gone.
 */
package com.obraren.callshow.ring.fragment;

import static com.obraren.callshow.StandInServer.idleFor;
import static com.obraren.callshow.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.imusic.ringshow.utils.PermissionOperatingUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.StandInServer;
import com.obraren.callshow.activity.PickContactsActivity;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.consts.UrlConsts;
import com.obraren.callshow.ring.RingPlayerCtrl;
import com.obraren.callshow.ring.adapter.RingListAdapter;
import com.obraren.callshow.ring.bean.RingList;
import com.obraren.callshow.ring.dialog.SetRingBottomDialog;
import com.obraren.callshow.util.CollectedRingUtils;
import com.obraren.callshow.util.ThemeDataUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RingChildListFragmentTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Declared as a rule so it wraps each test. Tests read its getBaseUrl and the points and
     * finished tasks it keeps in state.
     */
    @Rule
    public final StandInServer mServer = new StandInServer();
    private ActivityController<FragmentActivity> mController;
    private FragmentActivity mActivity;
    private RecyclerView mList;
    private SmartRefreshLayout mRefresh;

    @Before
    public void setUp() {
        // The flag is static and one test clears it, so every test starts with it true.
        RingPlayerCtrl.isAutoPlay = true;
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // This runs only when a test called show(). lapPausesWhenTheListCloses destroys the
            // activity itself and nulls mController, so it is not torn down twice.
            mController.pause().stop().destroy();
        }
        // the player is static: no ring plays on into the next test
        ReflectionHelpers.callStaticMethod(RingPlayerCtrl.class, "release");
    }

    @Test
    public void pagesLoadMoreAndRefresh() {
        show();
        // A full first page of 40 rows leaves load more on. The next page brings only 6 (46 in
        // all) and turns it off. Ids run from 1001 at row 0, so row 45 is 1046.
        waitFor(() -> adapter().getData().size() == 40);
        assertTrue(mRefresh.isEnableLoadMore());
        assertEquals(View.GONE, mActivity.findViewById(R.id.empty_view).getVisibility());

        // Scrolling far past the end triggers the next page.
        mList.scrollBy(0, 100000);
        waitFor(() -> adapter().getData().size() == 46);
        assertFalse(mRefresh.isEnableLoadMore());
        assertEquals("1046", adapter().getItem(45).getId());

        // Refresh replaces the rows with the first page again, back to 40, and enables load more
        // once more.
        mRefresh.autoRefresh();
        waitFor(() -> adapter().getData().size() == 40 && !mRefresh.isRefreshing());
        assertTrue(mRefresh.isEnableLoadMore());
    }

    @Test
    public void autoPlaysRowZeroOnceThenTapsPlayAndStop() {
        // Gives the shadow player a 120 s length for the first three rings so they can be prepared
        // and played.
        for (int i = 1001; i <= 1003; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mServer.getBaseUrl() + "/media/ring_" + i + ".aac"),
                    new ShadowMediaPlayer.MediaInfo(120000, 0));
        }
        RingPlayerCtrl.isAutoPlay = false;
        show();
        waitFor(() -> adapter().getData().size() == 40);
        // Lets row 0 start playing on its own. Its progress view is visible only while the
        // adapter's play index points at it.
        idleFor(1000);
        assertTrue(RingPlayerCtrl.isAutoPlay);
        assertEquals(0, adapter().getPlayIndex());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ring_play_progress).getVisibility());

        // Tapping another row moves playback there and hides row 0's progress.
        click(2, R.id.cl_ring_item);
        assertEquals(2, adapter().getPlayIndex());
        assertEquals(View.GONE, row(0).findViewById(R.id.ring_play_progress).getVisibility());
        // the playing row tapped again stops (34)
        click(2, R.id.cl_ring_item);
        assertEquals(-1, adapter().getPlayIndex());
        // a ring played to its end clears the row (29)
        click(1, R.id.cl_ring_item);
        assertEquals(1, adapter().getPlayIndex());
        // 180 s is past the 120 s length set above, so the ring completes and the index falls back
        // to -1.
        idleFor(180_000);
        assertEquals(-1, adapter().getPlayIndex());
    }

    @Test
    public void collectToggles() {
        show();
        waitFor(() -> adapter().getData().size() == 40);
        // Collected state is kept by CollectedRingUtils under the ring id. Row 1 is id 1002, and
        // its label flips between 已收藏 and 收藏.
        click(1, R.id.tv_collect);
        assertTrue(CollectedRingUtils.isRingCollected("1002"));
        assertEquals("已收藏", ((TextView) row(1).findViewById(R.id.tv_collect)).getText().toString());
        click(1, R.id.tv_collect);
        assertFalse(CollectedRingUtils.isRingCollected("1002"));
        assertEquals("收藏", ((TextView) row(1).findViewById(R.id.tv_collect)).getText().toString());
    }

    @Test
    public void crbtOpensItsPage() {
        show();
        waitFor(() -> adapter().getData().size() == 40);
        click(3, R.id.tv_crbt);
        // The crbt button starts an ACTION_VIEW on the URL that UrlConsts builds from row 3's id,
        // 1004.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(UrlConsts.getCrbtUrl("1004"), intent.getDataString());
    }

    @Test
    public void setsDefaultRingAfterTheAdAndPaysTheRingTask() {
        Dialog choice = openSetRingChoice(0);
        // Opening the choice downloads the ring ahead of time. SpUtil saves its path under the
        // ring id, as <id>.aac in the ring directory.
        waitFor(() -> !SpUtil.readString("1001").isEmpty());
        assertEquals(new File(ThemeDataUtil.getRingDirectory(), "1001.aac").getAbsolutePath(), SpUtil.readString("1001"));

        // Confirm sets the system default ringtone and stores the ring id under setRingCrbtId.
        // Task 103 is then finished on the server and the CommonCoinDialog reward is shown.
        choice.findViewById(R.id.btn_confirm).performClick();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE));
        assertEquals("1001", SpUtil.readString("setRingCrbtId"));
        waitFor(() -> shown("CommonCoinDialog"));
        assertTrue(mServer.state.doneTasks.contains(103));
        assertTrue(ConfigManager.isIsRingDone());
        // The row now shows the set mark in place of its coin badge.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_ring_set_mark).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_ring_coin).getVisibility());

        // the reward doubles through the ad: the task's coins are paid again, shown as 领取成功
        int point = mServer.state.point;
        DialogFragment reward = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("CommonCoinDialog");
        reward.requireView().findViewById(R.id.btn_positive).performClick();
        // The point total is captured before the click so the wait can tell the second payment has
        // landed. The tag is then looked up again for the new dialog.
        waitFor(() -> mServer.state.point > point && shown("CommonCoinDialog"));
        DialogFragment paid = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("CommonCoinDialog");
        assertEquals("领取成功", ((TextView) paid.requireView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void playingRingPausesAroundTheSetRingAd() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mServer.getBaseUrl() + "/media/ring_1001.aac"),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        show();
        waitFor(() -> adapter().getData().size() == 40);
        click(0, R.id.cl_ring_item);
        View row = row(0);
        // sMediaPlayer is a private static field of RingPlayerCtrl, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getStaticField(RingPlayerCtrl.class, "sMediaPlayer");
        assertTrue(player.isPlaying());
        // The player pauses as soon as set is tapped. It resumes once the choice dialog is up,
        // still on row 0.
        row.findViewById(R.id.tv_set_crbt).performClick();
        assertFalse(player.isPlaying());
        idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetRingBottomDialog);
        assertTrue(player.isPlaying());
        assertEquals(0, adapter().getPlayIndex());
    }

    @Test
    public void lapPausesWhenTheListCloses() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mServer.getBaseUrl() + "/media/ring_1001.aac"),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        show();
        waitFor(() -> adapter().getData().size() == 40);
        // a lap of the ring's length, with frames only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        // show() set the duration scale to 0, so it is put back to 1 here. This keeps the lap
        // animator running for the ring's length instead of ending at once.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 1f));
        click(0, R.id.cl_ring_item);
        idleFor(200);
        // mProgressAnimator is the progress view's private animator, read by reflection.
        ValueAnimator lap = ReflectionHelpers.getField(row(0).findViewById(R.id.ring_play_progress), "mProgressAnimator");
        assertTrue(lap.isRunning() && !lap.isPaused());
        // Destroying the activity must leave the lap paused. mController is nulled so tearDown
        // doesn't destroy it again.
        mController.pause().stop().destroy();
        mController = null;
        assertTrue(lap.isPaused());
    }

    @Test
    public void refusedWriteSettingsAsksAgainOnReturn() {
        // Write-settings is denied through app ops, so setting a ring first asks for it through
        // the PermissionStrongDialog.
        shadowOf(mContext.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), mContext.getPackageName(), AppOpsManager.MODE_ERRORED);
        show();
        waitFor(() -> adapter().getData().size() == 40);
        click(0, R.id.tv_set_crbt);
        assertTrue(shown("PermissionStrongDialog"));
        mActivity.getSupportFragmentManager().findFragmentByTag("PermissionStrongDialog").requireView()
                .findViewById(R.id.btn_positive).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());

        // Cancelling the settings page brings up an AlertDialog that asks again. After its
        // positive button, permission state 31 reads true and the set-ring choice opens.
        shadowOf(mActivity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
        check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PermissionOperatingUtil.getPermissionState(31));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetRingBottomDialog);
    }

    @Test
    public void setsRingForPickedContacts() {
        // Both contacts permissions are granted, so the contact branch goes straight to
        // PickContactsActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        Dialog choice = openSetRingChoice(1);
        // The choice's cancel button is the contacts branch, and it starts the picker for a
        // result.
        choice.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(PickContactsActivity.class.getName(), picker.intent.getComponent().getClassName());
        waitFor(() -> !SpUtil.readString("1002").isEmpty());

        ArrayList<ContactInfo> contacts = new ArrayList<>();
        contacts.add(new ContactInfo("7", "张三", "13800000000"));
        // The picked contacts come back under the "contacts" extra. The ring is written as
        // CUSTOM_RINGTONE on the contact whose id is the first selection argument, here 7.
        shadowOf(mActivity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("contacts", contacts));
        ShadowContentResolver.UpdateStatement update = shadowOf(mContext.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, update.getUri());
        assertEquals("7", update.getSelectionArgs()[0]);
        assertNotNull(update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        waitFor(() -> shown("CommonCoinDialog"));
        // This path pays the reward, but unlike the default-ring path it leaves setRingCrbtId
        // empty.
        assertEquals("", SpUtil.readString("setRingCrbtId"));
    }

    @Test
    public void failedPageTellsNetworkErrorAndEmptyViewOnlyWithoutRows() throws Exception {
        // Nothing listens on this port, so every request to it is refused.
        String deadHost = deadHost();
        System.setProperty("callshow.host", deadHost);
        show();
        View emptyView = mActivity.findViewById(R.id.empty_view);
        // With no rows, a failed page shows the empty view with the network tip and also a toast.
        waitFor(() -> emptyView.getVisibility() == View.VISIBLE);
        assertEquals("网络出错，请下拉重新刷新", ((TextView) emptyView.findViewById(R.id.tv_empty_tips)).getText().toString());
        assertEquals("网络出错，请重试", ShadowToast.getTextOfLatestToast());

        System.setProperty("callshow.host", mServer.getBaseUrl());
        mRefresh.autoRefresh();
        waitFor(() -> adapter().getData().size() == 40);
        assertEquals(View.GONE, emptyView.getVisibility());

        // a failed next page keeps the rows, ends the pull and is asked for again
        System.setProperty("callshow.host", deadHost);
        // The toast is reset first so the wait sees this failure's toast rather than the earlier
        // one.
        ShadowToast.reset();
        mList.scrollBy(0, 100000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络出错，请下拉重新刷新", ((TextView) emptyView.findViewById(R.id.tv_empty_tips)).getText().toString());
        assertEquals(View.GONE, emptyView.getVisibility());
        assertFalse(mRefresh.isLoading());
        System.setProperty("callshow.host", mServer.getBaseUrl());
        // Scrolling up and then down again asks for the next page anew, now from the working host.
        mList.scrollBy(0, -100);
        mList.scrollBy(0, 100000);
        waitFor(() -> adapter().getData().size() == 46);
    }

    @Test
    public void ringThatWouldLeaveTheRingFolderIsRefused() throws Exception {
        show();
        waitFor(() -> adapter().getData().size() == 40);
        // The id and title climb out of the ring directory. Setting this ring must toast a failure
        // and must write neither a saved path nor either file the checks below look for.
        String escape = "../../../escaped";
        adapter().addData(Collections.singletonList(new Gson().fromJson("{\"id\":\"" + escape
                + "\",\"title\":\"" + escape + "\",\"audiourl\":\"" + mServer.getBaseUrl()
                + "/media/ring_1001.aac\"}", RingList.DataBean.ListBean.class)));
        click(40, R.id.tv_set_crbt);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("", SpUtil.readString(escape));
        // getCanonicalFile resolves the ../ segments, so the check looks where an escaped file
        // would really land.
        assertFalse(new File(ThemeDataUtil.getRingDirectory(), escape + ".aac").getCanonicalFile().exists());
        assertFalse(new File(ThemeDataUtil.getRingDirectory(), "app-" + escape + ".aac").getCanonicalFile().exists());
    }

    @Test
    public void leavingTheListWhileItsRequestsRunKeepsTheRing() throws Exception {
        // The socket accepts connections but answers only through answer(), so the test decides
        // when each download finishes.
        try (ServerSocket slow = new ServerSocket(0)) {
            show();
            waitFor(() -> adapter().getData().size() == 40);
            adapter().addData(Collections.singletonList(new Gson().fromJson("{\"id\":\"slow\",\"title\":\"slow\","
                    + "\"audiourl\":\"http://127.0.0.1:" + slow.getLocalPort() + "/ring.aac\"}", RingList.DataBean.ListBean.class)));
            click(40, R.id.tv_set_crbt);
            // The first connection is the download started by opening the choice. The second comes
            // after confirm.
            Socket preDownload = slow.accept();
            ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_confirm).performClick();
            Socket download = slow.accept();
            // the list's own request fails after the user has left too
            System.setProperty("callshow.host", deadHost());
            // The list's own refresh is started against the dead host. The fragment is then
            // removed while both downloads are still open.
            RingChildListFragment fragment = (RingChildListFragment) mActivity.getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            fragment.onRefresh(mRefresh);
            mActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

            // Both downloads finish after the fragment is gone and are still saved. The early one
            // gives a path ending in /slow.aac, and the set download then gives one ending in
            // -slow.aac.
            answer(preDownload);
            waitFor(() -> SpUtil.readString("slow").endsWith(File.separator + "slow.aac"));
            answer(download);
            waitFor(() -> SpUtil.readString("slow").endsWith("-slow.aac"));
        }
    }

    /** Reads the request on this connection and answers it with a one-byte file. */
    private static void answer(Socket socket) throws Exception {
        try (Socket connection = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Header lines are read up to the blank line that ends them. Closing the socket then
            // ends the one-byte body.
            while (!in.readLine().isEmpty()) {
            }
            connection.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1\r\nConnection: close\r\n\r\nx".getBytes());
        }
    }

    /**
     * Shared start for the set-ring tests. It loads the list, taps set on a row and returns the
     * SetRingBottomDialog, which must be showing.
     */
    private Dialog openSetRingChoice(int position) {
        show();
        waitFor(() -> adapter().getData().size() == 40);
        click(position, R.id.tv_set_crbt);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof SetRingBottomDialog);
        assertTrue(choice.isShowing());
        return choice;
    }

    private void show() {
        mController = Robolectric.buildActivity(FragmentActivity.class).setup();
        // animators end at once, or an idle would run the playing ring's lap, and so the ring, to its end
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        mActivity = mController.get();
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RingChildListFragment.newInstance("热门", "")).commitNow();
        mList = mActivity.findViewById(R.id.rv_ring_list);
        mRefresh = mActivity.findViewById(R.id.srl_ring_list);
    }

    private RingListAdapter adapter() {
        return (RingListAdapter) mList.getAdapter();
    }

    /**
     * Scrolls the row into view and lets layout run, because findViewHolderForAdapterPosition
     * returns null for rows that are not laid out.
     */
    private View row(int position) {
        mList.scrollToPosition(position);
        idleFor(100);
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles the main looper after the click so posted work has run before the test asserts.
     */
    private void click(int position, int id) {
        row(position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dialogs that are shown as fragments are found by their tag.
     */
    private boolean shown(String tag) {
        return mActivity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * Binds a free port and closes it at once. The result is a local URL with nothing listening
     * behind it.
     */
    private static String deadHost() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
