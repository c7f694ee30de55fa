// Stand-in for the maker's live video wallpaper SDK manager (plain): setWallPaper keeps the video
// path and voice flag in its own preferences and opens its preview page for a result (one page: a
// call made while the page is open hands that page on, after the call returns); the page is handed to
// the caller's callback, which finishes it once the wallpaper is applied.
package com.obraren.wallpapersdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class DynamicWallpaperManager {

    private static PreviewCallback sPendingCallback;
    static Activity sOpenPage;

    public interface PreviewCallback {
        void onPreview(Activity previewActivity);
    }

    public static void setWallPaper(String path, boolean hasVoice, Activity activity, int requestCode,
                                    PreviewCallback callback) {
        prefs(activity).edit().putString("path", path).putBoolean("voice", hasVoice).apply();
        if (sOpenPage != null && !sOpenPage.isFinishing()) {
            Activity page = sOpenPage;
            new Handler(Looper.getMainLooper()).post(() -> callback.onPreview(page));
            return;
        }
        sPendingCallback = callback;
        activity.startActivityForResult(new Intent(activity, WallpaperPreviewActivity.class), requestCode);
    }

    /** True once VideoWallpaperService.changeWallpaper has applied a kept video. */
    public static boolean isWallpaperRunning(Context context) {
        return prefs(context).getBoolean("running", false);
    }

    public static String getVideoPath(Context context) {
        return prefs(context).getString("path", null);
    }

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("wallpapersdk", Context.MODE_PRIVATE);
    }

    static PreviewCallback takePendingCallback() {
        PreviewCallback callback = sPendingCallback;
        sPendingCallback = null;
        return callback;
    }
}
