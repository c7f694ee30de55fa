/*
 * Posted by ThemeDetailsActivity to show the wallpaper guide over layout_root. When the guide's
 * callback runs and the ring guide is still due, VideoItemView's shared ring guide flag is
 * switched on and the current page is redrawn.
 */
package com.obraren.callshow.activity;

import com.obraren.callshow.R;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.newcomerguidance.WallpaperRingGuidelines;
import com.obraren.callshow.view.VideoItemView;

class ThemeDetailsGuideRunnable implements Runnable {
   final ThemeDetailsActivity activity;

   ThemeDetailsGuideRunnable(ThemeDetailsActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // The wallpaper guide flag is cleared as soon as the guide is shown, without waiting for
      // this callback to run.
      WallpaperRingGuidelines.show(this.activity, this.activity.findViewById(R.id.layout_root), () -> {
         if(SpUtil.needShowRingGuide()) {
            // Because the flag is static, it reaches pages bound later as well as the current one.
            VideoItemView.setNeedRingGuide(true);
            // The current item may be null; then only the static ring guide flag is set.
            VideoItemView view = this.activity.getCurrentVideoItemView();
            if(view != null) {
               view.refreshView();
            }
         }

      });
      SpUtil.setWallpaperRingGuide(false);
   }
}
