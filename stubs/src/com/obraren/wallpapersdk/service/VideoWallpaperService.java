// Stand-in for the maker's live video wallpaper SDK service (plain): changeWallpaper records the
// kept video as the running live wallpaper; the engine draws nothing. Declared in the app manifest.
package com.obraren.wallpapersdk.service;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

import com.obraren.wallpapersdk.manager.DynamicWallpaperManager;

public class VideoWallpaperService extends WallpaperService {

    public static void changeWallpaper(Context context) {
        if (DynamicWallpaperManager.getVideoPath(context) != null) {
            DynamicWallpaperManager.prefs(context).edit().putBoolean("running", true).apply();
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }
}
