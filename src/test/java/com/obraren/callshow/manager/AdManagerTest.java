/*
 * Drives the AdManager singleton under Robolectric. showAd requests a splash ad for a code and
 * records each callback as text in mCalls, so tests can check both what was reported and in which
 * order. Idling the main looper runs the queued ad work. tearDown clears the no-fill switch and
 * destroys every ad, so one test's pending loads can't report into the next.
 */
package com.obraren.callshow.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.obraren.callshow.bean.BannerData;
import com.obraren.sceneadsdk.core.AdWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> mCalls = new ArrayList<>();

    @After
    public void tearDown() {
        AdWorker.setNoFillForTest(false);
        AdManager.getInstance().destroyAll();
    }

    private void showAd(String code) {
        // The first callback is recorded as "success" and the second as "shown". The expected
        // lists show that a filled ad reports shown before success, while no fill reports success
        // before shown.
        AdManager.getInstance().showSpashAd(code, 54, mActivity,
                success -> mCalls.add("success " + success), shown -> mCalls.add("shown " + shown));
    }

    @Test
    public void rewardAdShowsTipThenReportsSuccessOnClose() {
        showAd("742");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("shown true", "success true"), mCalls);

        // The tip toast is checked only after 500 ms more of main-looper time than the two
        // callbacks needed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("完整观看视频即可领取奖励", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFillReportsFailureToBoth() {
        AdWorker.setNoFillForTest(true);
        showAd("745");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success false", "shown false"), mCalls);
    }

    @Test
    public void destroyStopsPendingLoad() {
        showAd("745");
        AdManager.getInstance().destroy("745");
        // A new request for the same code replaces the pending one.
        showAd("876");
        showAd("876");
        shadowOf(Looper.getMainLooper()).idle();
        // Only one pair of callbacks arrives. The destroyed 745 load reports nothing, and of the
        // two 876 requests only one reports.
        assertEquals(Arrays.asList("shown true", "success true"), mCalls);
    }

    @Test
    public void positionAndTitleFromFirstBannerWithFallbacks() {
        // Type 7 has two entries and only the first one's redirectDto is read. Type 8 (redirectDto
        // without id or title), type 3 (no redirectDto) and type 9 (absent) all fall back to empty
        // strings rather than null.
        BannerData data = new Gson().fromJson("{\"data\":{"
                + "\"7\":[{\"redirectDto\":{\"redirectType\":2,\"redirectId\":\"727\",\"title\":\"设置来电秀\"}},"
                + "{\"redirectDto\":{\"redirectId\":\"999\",\"title\":\"x\"}}],"
                + "\"8\":[{\"redirectDto\":{\"redirectType\":2}}],\"3\":[{\"title\":\"红包\"}]}}", BannerData.class);
        IconBannerManager.getInstance().setBannerConfigs(data.getData());
        AdManager manager = AdManager.getInstance();

        assertEquals("727", manager.getAdPosition("7"));
        assertEquals("设置来电秀", manager.getAdTitle("7"));
        for (String type : new String[]{"8", "3", "9"}) {
            assertEquals("", manager.getAdPosition(type));
            assertEquals("", manager.getAdTitle(type));
        }
        // IconBannerManager is a singleton too, so its configs are emptied to keep them out of
        // later tests.
        IconBannerManager.getInstance().setBannerConfigs(Collections.emptyMap());
    }

    @Test
    public void adTipsOnlyForListedCodes() {
        AdManager manager = AdManager.getInstance();
        assertTrue(manager.needAdTips("742"));
        assertTrue(manager.needAdTips("566"));
        assertFalse(manager.needAdTips("745"));
        // Codes are matched whole, so a longer code that begins with a listed one is not listed.
        // Null gives false without throwing.
        assertFalse(manager.needAdTips("7420"));
        assertFalse(manager.needAdTips(null));
    }
}
