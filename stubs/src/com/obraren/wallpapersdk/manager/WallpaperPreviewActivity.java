// Stand-in for the maker's live video wallpaper SDK preview page (plain): shows the kept video's
// path and hands itself to the pending setWallPaper callback. Declared in the app manifest.
package com.obraren.wallpapersdk.manager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class WallpaperPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setText("动态壁纸预览\n" + DynamicWallpaperManager.getVideoPath(this));
        setContentView(view);
        DynamicWallpaperManager.sOpenPage = this;
        DynamicWallpaperManager.PreviewCallback callback = DynamicWallpaperManager.takePendingCallback();
        if (callback != null) {
            callback.onPreview(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DynamicWallpaperManager.sOpenPage == this) {
            DynamicWallpaperManager.sOpenPage = null;
        }
    }
}
