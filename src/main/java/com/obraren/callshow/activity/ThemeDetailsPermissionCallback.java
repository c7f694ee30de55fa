/*
 * Receives the result of the permission request made when a call show is set from
 * ThemeDetailsActivity. On grant it turns two radio groups into the ring and system choices, then
 * either sets the call show or starts the automatic permission request of com.test.rommatch.
 */
package com.obraren.callshow.activity;

import android.widget.RadioGroup;

import com.tbruyelle.rxpermissions2.Permission;
import com.obraren.callshow.R;
import com.obraren.callshow.util.PermissionUtil;
import com.obraren.callshow.util.SensorDataUtil;

class ThemeDetailsPermissionCallback implements PermissionUtil.PermissionCallback {
   final ThemeDetailsActivity activity;
   final RadioGroup radioGroupRing;
   final RadioGroup radioGroupType;

   ThemeDetailsPermissionCallback(ThemeDetailsActivity activity, RadioGroup radioGroupRing, RadioGroup radioGroupType) {
      this.activity = activity;
      this.radioGroupRing = radioGroupRing;
      this.radioGroupType = radioGroupType;
   }

   /**
    * Denial does nothing; the chosen options are not stored on the activity.
    */
   @Override
   public void onDenied(Permission permission) {
   }

   @Override
   public void onGranted(Permission permission) {
      boolean isRingTheme = false;
      // Any other checked button, or none at all (id -1), means the theme is not a ring theme.
      if(this.radioGroupRing.getCheckedRadioButtonId() == R.id.radio_ring_theme) {
         isRingTheme = true;
      }

      boolean system = true;
      // system stays true only for radio_type_default; with nothing checked the id is -1, so
      // system becomes false.
      if(this.radioGroupType.getCheckedRadioButtonId() != R.id.radio_type_default) {
         system = false;
      }

      // Both flags are stored before the permission check, so they are already set when the auto
      // request path runs instead of setCallShow.
      this.activity.mSystem = system;
      this.activity.mRing = isRingTheme;
      // This is the com.test.rommatch PermissionUtil, a different class from the imported one that
      // defines this callback.
      if(com.test.rommatch.util.PermissionUtil.isAllPermissionAllow()) {
         SensorDataUtil.trackCSAppDialogClick("视频详情页", 13, "设置来电秀");
         this.activity.setCallShow(isRingTheme);
      } else {
         com.test.rommatch.util.PermissionUtil.startAutoRequestAllPermission(this.activity);
      }

   }
}
