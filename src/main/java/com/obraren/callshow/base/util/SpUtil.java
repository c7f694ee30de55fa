/*
 * Keeps app flags and counters in one private SharedPreferences file reached through the
 * application context, so it works without an activity. Typed getters and setters wrap generic
 * read and write helpers. Writes use apply, so they reach disk in the background, but later reads
 * in the same process already see them. Boolean flags default to true until set, strings default
 * to "" and ints to 0, and the two coin counters are keyed by today's date so each day starts at
 * 0.
 */
package com.obraren.callshow.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obraren.callshow.base.CallShowApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地存储，所有键都在一个 SharedPreferences 文件中
 */
public class SpUtil {

    private static final String SP_NAME = "callshow_sp";

    private static final String KEY_CHANNEL_ID = "key_channel_id";
    private static final String KEY_ORIGINAL_CHANNEL = "key_original_channel";
    private static final String KEY_CLOSE_RETAIN_COUNT = "key_close_retain_count";
    /**
     * The trailing underscore is there because todayKey appends the eight-digit date to these two
     * prefixes.
     */
    private static final String KEY_TODAY_CALLSHOW_COIN_COUNT = "key_today_callshow_coin_count_";
    private static final String KEY_TODAY_CALLSHOW_COIN_AMOUNT = "key_today_callshow_coin_amount_";
    private static final String KEY_WALLPAPER_RING_GUIDE = "key_wallpaper_ring_guide";
    private static final String KEY_FIRST_SET_CALLSHOW = "key_first_set_callshow";
    private static final String KEY_FIRST_SET_WALLPAPER = "key_first_set_wallpaper";
    private static final String KEY_NEW_USER_REWARD_DIALOG = "key_new_user_reward_dialog";
    private static final String KEY_SHOW_GET_NEW_USER_REWARD = "key_show_get_new_user_reward";
    private static final String KEY_RING_GUIDE = "key_ring_guide";
    private static final String KEY_THEME_CONTACT_GUIDE = "key_theme_contact_guide";
    private static final String KEY_THEME_SELECT_GUIDE = "key_theme_select_guide";
    private static final String KEY_VIDEO_SCROLL_PAGE_GUIDE = "key_video_scroll_page_guide";
    private static final String KEY_VIDEO_WATCH_GUIDE = "key_video_watch_guide";
    private static final String KEY_WALLPAPER_GUIDE = "key_wallpaper_guide";
    private static final String KEY_FIRST_THEME_DETAIL = "key_first_theme_detail";

    private static SharedPreferences getSp() {
        // Looked up on every call; the platform caches the instance per file name, so repeated
        // calls don't reload the file.
        return CallShowApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void writeString(String key, String value) {
        // apply updates memory at once and disk later, so a process crash right after the call can
        // lose the write.
        getSp().edit().putString(key, value).apply();
    }

    public static String readString(String key) {
        // A missing key reads as "", never null from here.
        return getSp().getString(key, "");
    }

    public static void writeBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static boolean readBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    /**
     * The int helpers are private, so only the counter methods below use them; a missing key reads
     * as 0.
     */
    private static void writeInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    private static int readInt(String key) {
        return getSp().getInt(key, 0);
    }

    /**
     * 按天计数的键，日期变化后从 0 开始
     */
    private static String todayKey(String key) {
        // Formats the date in the device's default time zone, so the counters roll over at local
        // midnight; the pattern is all digits.
        return key + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    public static String getKeyChannelId() {
        // Returns "" when no channel has been stored.
        return readString(KEY_CHANNEL_ID);
    }

    public static String getOriginalChannel() {
        return readString(KEY_ORIGINAL_CHANNEL);
    }

    public static int getCloseRetainCount() {
        // Stored without a date, so unlike the coin counters this value carries over from day to
        // day.
        return readInt(KEY_CLOSE_RETAIN_COUNT);
    }

    public static void setKeyCloseRetainCount(int count) {
        writeInt(KEY_CLOSE_RETAIN_COUNT, count);
    }

    public static int getTodayCallshowAddCoinCount() {
        // Reads today's counter; on a new day the key doesn't exist yet, so this returns 0.
        return readInt(todayKey(KEY_TODAY_CALLSHOW_COIN_COUNT));
    }

    public static void setTodayCallshowAddCoinCount(int count) {
        // Writes only under today's key, so a read after midnight sees 0 again.
        writeInt(todayKey(KEY_TODAY_CALLSHOW_COIN_COUNT), count);
    }

    public static int getTodayCallshowAddCoinAmount() {
        return readInt(todayKey(KEY_TODAY_CALLSHOW_COIN_AMOUNT));
    }

    public static void setTodayCallshowAddCoinAmount(int amount) {
        writeInt(todayKey(KEY_TODAY_CALLSHOW_COIN_AMOUNT), amount);
    }

    public static boolean isCanShowWallpaperRingGuide() {
        // Like every boolean flag here it defaults to true, so the guide counts as pending until
        // its setter stores false.
        return readBoolean(KEY_WALLPAPER_RING_GUIDE, true);
    }

    public static void setWallpaperRingGuide(boolean show) {
        writeBoolean(KEY_WALLPAPER_RING_GUIDE, show);
    }

    public static boolean isFirstSetCallshow() {
        // Stays true until setIsFirstSetCallshow(false) is called, even across restarts.
        return readBoolean(KEY_FIRST_SET_CALLSHOW, true);
    }

    public static void setIsFirstSetCallshow(boolean first) {
        writeBoolean(KEY_FIRST_SET_CALLSHOW, first);
    }

    public static boolean isFirstSetWallpaper() {
        return readBoolean(KEY_FIRST_SET_WALLPAPER, true);
    }

    public static void setIsFirstSetWallpaper(boolean first) {
        writeBoolean(KEY_FIRST_SET_WALLPAPER, first);
    }

    public static boolean isNeedNewUserRewardDialog() {
        // The reward dialog counts as needed until setNeedNewUserRewardDialog(false) stores false.
        return readBoolean(KEY_NEW_USER_REWARD_DIALOG, true);
    }

    public static void setNeedNewUserRewardDialog(boolean need) {
        writeBoolean(KEY_NEW_USER_REWARD_DIALOG, need);
    }

    public static boolean needShowGetNewUserReward() {
        return readBoolean(KEY_SHOW_GET_NEW_USER_REWARD, true);
    }

    public static void setShowGetNewUserReward(boolean show) {
        writeBoolean(KEY_SHOW_GET_NEW_USER_REWARD, show);
    }

    public static boolean needShowRingGuide() {
        return readBoolean(KEY_RING_GUIDE, true);
    }

    public static void setNeedShowRingGuide(boolean show) {
        writeBoolean(KEY_RING_GUIDE, show);
    }

    public static boolean needShowThemeContactGuide() {
        // Paired with setKeyShowThemeContactGuide; the getter and setter names differ, but they
        // share one key.
        return readBoolean(KEY_THEME_CONTACT_GUIDE, true);
    }

    public static void setKeyShowThemeContactGuide(boolean show) {
        writeBoolean(KEY_THEME_CONTACT_GUIDE, show);
    }

    public static boolean needShowThemeSelectGuide() {
        return readBoolean(KEY_THEME_SELECT_GUIDE, true);
    }

    public static void setKeyShowThemeSelectGuide(boolean show) {
        writeBoolean(KEY_THEME_SELECT_GUIDE, show);
    }

    public static boolean needShowVideoScrollPageGuide() {
        // Paired with setNeedShowVideoScrollPageGuide under the same key.
        return readBoolean(KEY_VIDEO_SCROLL_PAGE_GUIDE, true);
    }

    public static void setNeedShowVideoScrollPageGuide(boolean show) {
        writeBoolean(KEY_VIDEO_SCROLL_PAGE_GUIDE, show);
    }

    public static boolean needShowVideoWatchGuide() {
        return readBoolean(KEY_VIDEO_WATCH_GUIDE, true);
    }

    public static void setNeedShowVideoWatchGuide(boolean show) {
        writeBoolean(KEY_VIDEO_WATCH_GUIDE, show);
    }

    public static boolean needShowWallpaperGuide() {
        return readBoolean(KEY_WALLPAPER_GUIDE, true);
    }

    public static void setNeedShowWallpaperGuide(boolean show) {
        writeBoolean(KEY_WALLPAPER_GUIDE, show);
    }

    public static boolean isFirstThemeDetail() {
        // Paired with setKeyFirstThemeDetail; storing false ends the first-time state for good.
        return readBoolean(KEY_FIRST_THEME_DETAIL, true);
    }

    public static void setKeyFirstThemeDetail(boolean first) {
        writeBoolean(KEY_FIRST_THEME_DETAIL, first);
    }
}
