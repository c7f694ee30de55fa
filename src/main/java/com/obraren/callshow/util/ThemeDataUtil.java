/*
 * Records which call-show theme is applied, for all calls and per contact, as JSON strings in
 * SpUtil, and downloads a theme's video or audio into app storage. Both setters run downloadVideo
 * first and write the JSON only on success, then pass that result to the caller. Each stored entry
 * holds the serialized ThemeData under "theme", the ring flag and the local video path. Local
 * files are named by the MD5 of the theme title, so two themes with the same title map to the same
 * file.
 */
package com.obraren.callshow.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.annimon.stream.function.Consumer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.bean.ContactInfo;

import java.io.File;
import java.util.List;

/**
 * 来电秀主题的设置与存储：当前主题和各联系人的主题以 JSON 存在 SpUtil 中，设置前先下载主题视频
 */
public class ThemeDataUtil {

    private static final String KEY_CURRENT_THEME = "current_setting_theme";
    private static final String KEY_CONTACT_THEMES = "contact_themes";
    private static final Gson sGson = new Gson();

    public static ThemeData getCurrentSettingTheme() {
        // An empty string, as written by remove, reads as no theme set.
        String json = SpUtil.readString(KEY_CURRENT_THEME);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Only the "theme" member is deserialized; "ring" and "videoPath" stay in the stored JSON.
        return sGson.fromJson(new JsonParser().parse(json).getAsJsonObject().get("theme"), ThemeData.class);
    }

    /**
     * 设为全部来电的主题；ring 为 true 时来电铃声用主题视频的声音
     */
    public static void setCurrentSettingTheme(Activity activity, ThemeData themeData, boolean ring, Consumer<Boolean> callback) {
        downloadVideo(activity, themeData, 0, success -> {
            if (success) {
                SpUtil.writeString(KEY_CURRENT_THEME, toJson(themeData, ring).toString());
            }
            callback.accept(success);
        });
    }

    /**
     * 设为所选联系人的主题，按联系人 id 存储
     */
    public static void setContactTheme(Activity activity, ThemeData themeData, boolean ring, List<ContactInfo> contacts,
                                       Consumer<Boolean> callback) {
        downloadVideo(activity, themeData, 0, success -> {
            if (success) {
                String json = SpUtil.readString(KEY_CONTACT_THEMES);
                // Existing entries are kept and only the given contacts are written, so other
                // contacts' themes survive.
                JsonObject themes = TextUtils.isEmpty(json) ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
                for (ContactInfo contact : contacts) {
                    // The contact id is the key, so setting a theme again for the same contact
                    // replaces its entry.
                    themes.add(contact.getContactId(), toJson(themeData, ring));
                }
                SpUtil.writeString(KEY_CONTACT_THEMES, themes.toString());
            }
            callback.accept(success);
        });
    }

    /**
     * 清除当前来电秀（是同一主题时）
     */
    public static void remove(ThemeData themeData) {
        // Only clears when the given theme equals the stored one, so removing some other theme
        // leaves the current setting alone.
        if (themeData != null && themeData.equals(getCurrentSettingTheme())) {
            SpUtil.writeString(KEY_CURRENT_THEME, "");
        }
    }

    private static JsonObject toJson(ThemeData themeData, boolean ring) {
        JsonObject json = new JsonObject();
        json.add("theme", sGson.toJsonTree(themeData));
        json.addProperty("ring", ring);
        // Non-video themes store an empty path, matching downloadVideo, which skips them.
        json.addProperty("videoPath", themeData.isVideo() ? getDownloadVideoPath(themeData.getTitle()) : "");
        return json;
    }

    /**
     * 下载主题视频到 getDownloadVideoPath(title)，已下载过的直接成功；没有视频的主题无需下载。结果在主线程回调
     *
     * @param duration 正在播放的视频时长（毫秒），0 表示未知
     */
    public static void downloadVideo(Activity activity, ThemeData themeData, long duration, Consumer<Boolean> callback) {
        if (themeData == null) {
            callback.accept(false);
            return;
        }
        if (!themeData.isVideo()) {
            callback.accept(true);
            return;
        }
        File target = new File(getDownloadVideoPath(themeData.getTitle()));
        // A non-empty file at the target counts as downloaded; the callback then runs immediately
        // on the caller's thread rather than being posted.
        if (target.isFile() && target.length() > 0) {
            callback.accept(true);
            return;
        }
        // A null file from the download means failure; the result is posted to the main thread.
        RequestUtil.downLoadFile(themeData.getVideoUrl(), target.getAbsolutePath(),
                file -> HandlerUtil.runInMainTheard(() -> callback.accept(file != null)));
    }

    /**
     * 下载主题的音频到铃声目录，主线程回调文件路径，失败为 null
     */
    public static void downloadAudioFromVideo(Activity activity, ThemeData themeData, Consumer<String> callback) {
        if (themeData == null || TextUtils.isEmpty(themeData.getAudioUrl())) {
            callback.accept(null);
            return;
        }
        // Example: the title's MD5 plus ".mp3" under the ring directory, so the same theme always
        // overwrites the same file.
        String target = getRingDirectory() + File.separator + Md5Utils.md5(themeData.getTitle()) + ".mp3";
        RequestUtil.downLoadFile(themeData.getAudioUrl(), target,
                file -> HandlerUtil.runInMainTheard(() -> callback.accept(file == null ? null : file.getAbsolutePath())));
    }

    public static String getDownloadVideoPath(String title) {
        // String.valueOf turns a null title into the name built from "null" instead of throwing.
        return getDirectory("video") + File.separator + Md5Utils.md5(String.valueOf(title)) + ".mp4";
    }

    public static String getRingDirectory() {
        return getDirectory("ring");
    }

    private static String getDirectory(String name) {
        Context context = CallShowApplication.getContext();
        File root = context.getExternalFilesDir(null);
        // Falls back to internal storage when getExternalFilesDir returns null, such as when
        // external storage is unavailable.
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        // Created on lookup, so callers can write into the returned path directly.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
