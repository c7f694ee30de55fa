// Stand-in for the maker's live video wallpaper SDK manager (plain): setWallPaper keeps the video
// path and voice flag in its own preferences and opens its preview page for a result; the page is
// handed to the caller's callback, which finishes it once the wallpaper is applied.
package com.obraren.wallpapersdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class DynamicWallpaperManager {

    public static final String PREFS_NAME = "wallpapersdk";
    public static final String KEY_PATH = "video_path";
    public static final String KEY_VOICE = "has_voice";
    public static final String KEY_RUNNING = "running";

    private static PreviewCallback sPendingCallback;

    public interface PreviewCallback {
        void onPreview(Activity previewActivity);
    }

    public static void setWallPaper(String path, boolean hasVoice, Activity activity, int requestCode,
                                    PreviewCallback callback) {
        prefs(activity).edit().putString(KEY_PATH, path).putBoolean(KEY_VOICE, hasVoice).apply();
        sPendingCallback = callback;
        activity.startActivityForResult(new Intent(activity, WallpaperPreviewActivity.class), requestCode);
    }

    /** True once VideoWallpaperService.changeWallpaper has applied a kept video. */
    public static boolean isWallpaperRunning(Context context) {
        return prefs(context).getBoolean(KEY_RUNNING, false);
    }

    public static String getVideoPath(Context context) {
        return prefs(context).getString(KEY_PATH, null);
    }

    public static boolean hasVoice(Context context) {
        return prefs(context).getBoolean(KEY_VOICE, false);
    }

    static PreviewCallback takePendingCallback() {
        PreviewCallback callback = sPendingCallback;
        sPendingCallback = null;
        return callback;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
