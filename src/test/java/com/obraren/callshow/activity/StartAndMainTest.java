/*
 * Runs the start-up flow and the main screens under Robolectric against CallShowServer through
 * StandInServer. launch() builds StartActivity, waits until it has finished and the tab list has
 * come back, then builds MainActivity from the intent it started. The tab tests check which
 * fragment each tab id holds. The theme-list tests put a ThemeDetailFragment into a bare activity
 * and wait on its RecyclerView. Static state (tab list, store-check flag, mute) is reset around
 * the tests so one test cannot set up another.
 */
package com.obraren.callshow.activity;

import static com.obraren.callshow.StandInServer.idleFor;
import static com.obraren.callshow.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.StandInServer;
import com.obraren.callshow.base.manager.ConfigManager;
import com.obraren.callshow.fragment.RecommendShowFragment;
import com.obraren.callshow.fragment.SimpleKSShortVideoFragment;
import com.obraren.callshow.fragment.StoreHideHomeFragment;
import com.obraren.callshow.fragment.ThemeDetailFragment;
import com.obraren.callshow.manager.AdManager;
import com.obraren.callshow.manager.IconBannerManager;
import com.obraren.callshow.adapter.ThemeDetailsAdapter;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.util.JumpUtil;
import com.obraren.callshow.util.ThemeDataLoader;
import com.obraren.callshow.view.VideoItemView;
import com.obraren.callshow.view.VideoPlayerView;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

    @Rule
    public final StandInServer mServer = new StandInServer();

    @Before
    public void setUp() {
        // Emptied so launch() can tell when the start screen has loaded the server's tab list
        // again; a list left by an earlier test would meet the wait at once.
        IconBannerManager.getInstance().setTabList(new ArrayList<>());
        // Gives every video an 8 s duration so players can start without a decoder.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    @After
    public void tearDown() {
        // ConfigManager keeps the store-check flag statically; resetting it keeps one test's
        // config answer from reaching the next test.
        ConfigManager.setIsStoreCheckHide(false);
    }

    /** Launches StartActivity and follows it to MainActivity. */
    private ActivityController<MainActivity> launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Idles in 20 ms clock steps until both conditions hold, and fails after 10 s of real
        // time.
        waitFor(20, () -> start.isFinishing() && !IconBannerManager.getInstance().getTabList().isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    private static Fragment tab(FragmentActivity activity, int tabId) {
        // MainActivity tags each tab's fragment with its tab id as a string, which is how these
        // lookups find it.
        return activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabId));
    }

    @Test
    public void startLoadsConfigAndLandsOnTheHomeTab() {
        MainActivity main = launch().get();

        // Shows that the default config answer was applied: store-check stays off and ad position
        // 7 has entries.
        assertFalse(ConfigManager.isIsStoreCheckHide());
        assertFalse(AdManager.getInstance().getAdPosition("7").isEmpty());
        Fragment home = tab(main, JumpUtil.TAB_HOME);
        assertTrue(home instanceof RecommendShowFragment);
        assertTrue(home.isVisible());
        // the server's tab list gives titles and order; its id 110 has no page here
        ViewGroup bar = main.findViewById(R.id.main_tab_bar);
        String[] titles = {"来电秀", "铃声", "小视频", "赚钱", "我的"};
        // One bar child per title: both the count and each TextView's text follow the server's
        // order.
        assertEquals(titles.length, bar.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) bar.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void jumpToShortVideoTabShowsTheContentPage() {
        ActivityController<MainActivity> controller = launch();
        JumpUtil.jumpToMainTab(JumpUtil.TAB_SHORT_VIDEO, controller.get());
        // The intent that jumpToMainTab recorded is delivered to the existing activity as a new
        // intent.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(20, () -> tab(controller.get(), JumpUtil.TAB_SHORT_VIDEO) != null);

        Fragment shortVideo = tab(controller.get(), JumpUtil.TAB_SHORT_VIDEO);
        assertTrue(shortVideo instanceof SimpleKSShortVideoFragment);
        // Switching tabs hides the home fragment rather than removing it, since tab() still finds
        // it.
        assertFalse(tab(controller.get(), JumpUtil.TAB_HOME).isVisible());
        // The short-video fragment adds its content page as a child tagged simple_ks, and the
        // child's view appears later, so the test waits for both.
        waitFor(20, () -> shortVideo.getChildFragmentManager().findFragmentByTag("simple_ks") != null
                && shortVideo.getChildFragmentManager().findFragmentByTag("simple_ks").getView() != null);
        TextView page = (TextView) shortVideo.getChildFragmentManager().findFragmentByTag("simple_ks").getView();
        assertEquals("短视频 5103000072", page.getText().toString());
    }

    @Test
    public void storeCheckHomeHasThreePagesWithDiscoverSelected() {
        // Set before launch so the config answer that StartActivity loads carries the store-check
        // flag.
        mServer.state.storeCheckHide = true;
        MainActivity main = launch().get();

        Fragment home = tab(main, JumpUtil.TAB_HOME);
        assertTrue(home instanceof StoreHideHomeFragment);
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        // The pager's adapter is set after the home view exists, so the tab checks wait for it.
        waitFor(20, () -> pager.getAdapter() != null);
        SlidingTabLayout tabs = home.getView().findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("热门", tabs.getTitleView(0).getText().toString());
        assertEquals("发现", tabs.getTitleView(1).getText().toString());
        assertEquals("最新", tabs.getTitleView(2).getText().toString());
        // Index 1, the middle tab, is selected on entry.
        assertEquals(1, pager.getCurrentItem());
        // no task-centre tab in store-check mode
        assertEquals(4, ((android.view.ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildCount());
    }

    /** The list of a ThemeDetailFragment of this classification, in an activity. */
    private static RecyclerView themeDetailList(String classifyId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ThemeDetailFragment fragment = ThemeDetailFragment.newInstance(classifyId);
        // commitNow attaches the fragment synchronously, so getView is not null when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.rcy_video);
    }

    @Test
    public void themeDetailFragmentLoadsItsClassificationAndPlays() {
        RecyclerView list = themeDetailList("1");
        // Waits for the server's data and for the list to lay out at least one child.
        waitFor(20, () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        VideoItemView first = (VideoItemView) ((LinearLayoutManager) list.getLayoutManager()).findViewByPosition(0);
        // The player view is added into the item's video parent only after the item appears.
        waitFor(20, () -> first.findViewById(R.id.view_video_item_video_parent) instanceof android.view.ViewGroup
                && ((android.view.ViewGroup) first.findViewById(R.id.view_video_item_video_parent)).getChildCount() > 0);
        View player = ((android.view.ViewGroup) first.findViewById(R.id.view_video_item_video_parent)).getChildAt(0);
        ThemeData themeData = ((ThemeDetailsAdapter) list.getAdapter()).getItem(0);
        assertEquals("101", themeData.getId());
        waitFor(20, () -> ((VideoPlayerView) player).isPlaying(themeData));

        // after a pull to refresh, a later answer of the shared loader leaves the chosen mute alone
        int[] answers = {0};
        // The loader is looked up by classification id, so this is the same instance the fragment
        // listens on.
        ThemeDataLoader loader = ThemeDataLoader.getInstance("1");
        loader.addListener("test", result -> answers[0]++);
        ((SmartRefreshLayout) list.getRootView().findViewById(R.id.smart_refresh)).autoRefresh();
        waitFor(20, () -> answers[0] == 1);
        // Lets the fragment's posted handling of the first answer run before the mute is changed.
        idleFor(1000);
        VideoItemView.setIsMute(true);
        // Loading again without a pull gives every listener a second answer, counted here as 2.
        loader.loadFistPageData();
        waitFor(20, () -> answers[0] == 2);
        idleFor(1000);
        // Removed before the assertion, so a failure does not leave the counting listener on the
        // loader.
        loader.removeListener("test");
        assertTrue(VideoItemView.isMute());
        // The mute is set through a static method, so it is reset for later tests.
        VideoItemView.setIsMute(false);
    }

    @Test
    public void storeCheckListShowsOnlyLikeAndShare() {
        RecyclerView list = themeDetailList("2");
        waitFor(20, () -> list.getChildCount() > 0);
        View item = list.getChildAt(0);
        // For classification 2's items only like and share stay visible; the four set and switch
        // actions are GONE.
        assertEquals(View.VISIBLE, item.findViewById(R.id.view_video_item_like).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.view_video_item_share).getVisibility());
        for (int id : new int[]{R.id.view_video_item_set_show, R.id.view_video_item_wallpaper, R.id.view_video_item_ring,
                R.id.view_video_item_voice_switch}) {
            assertEquals(View.GONE, item.findViewById(id).getVisibility());
        }
        // classification 2 has an ad page second
        list.scrollToPosition(1);
        // Position 1 is laid out only after the scroll, so the test waits for the next layout
        // pass.
        waitFor(20, () -> list.getLayoutManager().findViewByPosition(1) != null);
        View ad = list.getLayoutManager().findViewByPosition(1);
        // On the ad page the details button is hidden as well.
        assertEquals(View.GONE, ad.findViewById(R.id.item_advertisement_go_details).getVisibility());
    }
}
