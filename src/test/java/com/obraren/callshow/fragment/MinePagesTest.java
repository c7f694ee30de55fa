/*
 * Checks the two "mine" pages in Robolectric by adding each fragment to a bare FragmentActivity
 * and driving it through clicks. The click helper taps a view, drains the main looper and returns
 * the next activity the host started, so each assertion reads the intent that a handler produced.
 * The url helper also requires that intent to be a view intent. The StandInServer rule answers the
 * pages' requests. Its state is set before the fragment is added so that the first request already
 * sees it.
 */
package com.obraren.callshow.fragment;

import static com.obraren.callshow.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obraren.callshow.R;
import com.obraren.callshow.StandInServer;
import com.obraren.callshow.activity.SettingAboutActivity;
import com.obraren.callshow.consts.UrlConsts;
import com.obraren.callshow.util.JumpUtil;
import com.obraren.sceneadsdk.hudong_ad.data.HdAdData;
import com.test.rommatch.activity.AutoPermissionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {

    @Rule
    public final StandInServer mServer = new StandInServer();

    @Test
    public void simpleMineShowsVersionAvatarAndOpensItsPages() {
        FragmentActivity host = host(new SimpleMineFragment());
        assertEquals("v1.0.0版本", text(host, R.id.item_app_version));
        ImageView avatar = host.findViewById(R.id.item_mine_avatar);
        // The drawable shown before loading ends is kept, so the wait below ends only once the
        // avatar image has replaced it.
        Drawable placeholder = avatar.getDrawable();
        waitFor(() -> avatar.getDrawable() != placeholder);

        assertTrue(url(click(host, R.id.item_privacy_policy)).contains("privacy-policy"));
        assertTrue(url(click(host, R.id.item_service_list)).contains("service-agreement"));
        assertEquals(UrlConsts.URL_QUESSION, url(click(host, R.id.item_feedback)));
        Intent about = click(host, R.id.item_about_us);
        assertEquals(SettingAboutActivity.class.getName(), about.getComponent().getClassName());

        // The page is built from the captured intent, so it sees exactly what the fragment sent.
        // setup takes it up to resumed before its views are read.
        SettingAboutActivity page = Robolectric.buildActivity(SettingAboutActivity.class, about).setup().get();
        assertEquals("来电秀", text(page, R.id.tv_app_name));
        assertEquals("v1.0.0版本", text(page, R.id.tv_app_version));
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void mineShowsCoinsAndEachHandlerReachesItsTarget() {
        // This is set before the fragment is added because the coin figure is requested while the
        // page is created, and the wait below expects exactly 4321.
        mServer.state.point = 4321;
        FragmentActivity host = host(new MineFragment());
        waitFor(() -> "4321".equals(text(host, R.id.tv_mine_gold)));
        assertTrue(HdAdData.isRegistered(host.findViewById(R.id.fly_ad_container)));

        Intent tab = click(host, R.id.tv_mine_gold);
        assertEquals("com.obraren.callshow.activity.MainActivity", tab.getComponent().getClassName());
        assertEquals(JumpUtil.TAB_TASK_CENTER, tab.getIntExtra(JumpUtil.EXTRA_TAB_ID, 0));
        assertEquals("com.obraren.callshow.activity.WithdrawalRulesActivity",
                click(host, R.id.btn_exchange).getComponent().getClassName());
        assertTrue(url(click(host, R.id.btn_pricy)).contains("privacy-policy"));
        assertTrue(url(click(host, R.id.btn_service)).contains("service-agreement"));
        assertEquals(SettingAboutActivity.class.getName(), click(host, R.id.btn_setting).getComponent().getClassName());

        // tapping the guide starts the permission fix and closes the guide for good
        View guide = host.findViewById(R.id.rly_fix_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        Intent fix = click(host, R.id.rly_fix_guide);
        assertEquals(AutoPermissionActivity.class.getName(), fix.getComponent().getClassName());
        assertEquals(View.GONE, guide.getVisibility());
        // A new host with a new fragment must still hide the guide. This shows that closing it
        // outlives the fragment instance and is not just view state.
        FragmentActivity again = host(new MineFragment());
        assertEquals(View.GONE, again.findViewById(R.id.rly_fix_guide).getVisibility());
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up as soon as
        // this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static Intent click(FragmentActivity host, int id) {
        host.findViewById(id).performClick();
        // Idling lets work posted by the click run before the started intent is read. Each call
        // takes one intent off the queue and returns null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    private static String url(Intent intent) {
        // Fails the test when the handler opened something other than a view intent, before its
        // data is compared.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
