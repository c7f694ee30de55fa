// Stand-in for the maker's live video wallpaper SDK service (plain): changeWallpaper records the
// kept video, when its file exists, as the running live wallpaper; the engine draws nothing. Declared in the app manifest.
package com.obraren.wallpapersdk.service;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

import com.obraren.wallpapersdk.manager.DynamicWallpaperManager;

import java.io.File;

public class VideoWallpaperService extends WallpaperService {

    public static void changeWallpaper(Context context) {
        String path = DynamicWallpaperManager.getVideoPath(context);
        DynamicWallpaperManager.prefs(context).edit().putBoolean("running", path != null && new File(path).isFile()).apply();
    }

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }
}
